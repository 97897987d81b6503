/*
 * Holds one scanned food item: a numeric ID, the date it was scanned, its expiry date and the
 * FoodOverview describing it, all exposed through plain getters and setters that store values
 * unchecked.
 */
package DTO;

import java.util.Date;

public class FoodItem{
    private long foodItemID;
    private Date dateScanned;
    private Date expiryDate;
    /**
     * Reference to the product description; ListFoods.toString reads its name, so it must be set
     * before a list entry is printed.
     */
    private FoodOverview foodOverview;

    public FoodItem() {
    }

    public long getFoodItemID() {
        return foodItemID;
    }

    public void setFoodItemID(long foodItemID) {
        this.foodItemID = foodItemID;
    }

    public Date getDateScanned() {
        return dateScanned;
    }

    public void setDateScanned(Date dateScanned) {
        this.dateScanned = dateScanned;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    public FoodOverview getFoodOverview() {
        return foodOverview;
    }

    public void setFoodOverview(FoodOverview foodOverview) {
        this.foodOverview = foodOverview;
    }

}
