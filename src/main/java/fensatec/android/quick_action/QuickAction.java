package fensatec.android.quick_action;

/**
 * The quick-action popup of a cover. The fragments only declare a field of this type.
 */
public class QuickAction {
}
