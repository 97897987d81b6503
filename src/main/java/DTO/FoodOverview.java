/*
 * Carries one food overview record: its id, its name, a free-text serving size, and whole-number
 * calories, carbs, fat and protein per serving. Every field starts at its default (0 or null) and
 * is filled through the setters.
 */
package DTO;

public class FoodOverview {
    private long foodOverviewID;
    private String foodOverviewName;
    /**
     * Kept as a String, so a value typed with its unit, such as "30g", is held exactly as given.
     */
    private String servingSize;
    /**
     * The int nutrient fields hold only whole numbers, so a value such as 1.5 cannot be stored in
     * them.
     */
    private int caloriesPerServing;
    private int carbs;
    private int fat;
    private int protein;

    public FoodOverview() {
    }

    public long getFoodOverviewID() {
        return foodOverviewID;
    }

    public void setFoodOverviewID(long foodOverviewID) {
        this.foodOverviewID = foodOverviewID;
    }

    public String getFoodOverviewName() {
        return foodOverviewName;
    }

    public void setFoodOverviewName(String foodOverviewName) {
        this.foodOverviewName = foodOverviewName;
    }

    public String getServingSize() {
        return servingSize;
    }

    public void setServingSize(String servingSize) {
        this.servingSize = servingSize;
    }

    public int getCaloriesPerServing() {
        return caloriesPerServing;
    }

    public void setCaloriesPerServing(int caloriesPerServing) {
        this.caloriesPerServing = caloriesPerServing;
    }

    public int getCarbs() {
        return carbs;
    }

    public void setCarbs(int carbs) {
        this.carbs = carbs;
    }

    public int getFat() {
        return fat;
    }

    public void setFat(int fat) {
        this.fat = fat;
    }

    public int getProtein() {
        return protein;
    }

    public void setProtein(int protein) {
        this.protein = protein;
    }
}
