/*
 * Holds one category name, which stays null until setCategoryName stores one. Nothing checks the
 * value.
 */
package fensatec.android.objects;

public class Category {
    private String categoryName;

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

}
