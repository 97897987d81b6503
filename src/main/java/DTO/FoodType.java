/*
 * Holds a food type's id and name. toString returns only the name, so a FoodType placed in an
 * adapter or printed appears as that name, or as null before setFoodTypeName is called.
 */
package DTO;

public class FoodType {
    private long foodTypeID;
    private String foodTypeName;

    public FoodType() {
    }

    public long getFoodTypeID() {
        return foodTypeID;
    }

    public void setFoodTypeID(long foodTypeID) {
        this.foodTypeID = foodTypeID;
    }

    public String getFoodTypeName() {
        return foodTypeName;
    }

    public void setFoodTypeName(String foodTypeName) {
        this.foodTypeName = foodTypeName;
    }

    @Override
    public String toString() {
        return foodTypeName;
    }
}
