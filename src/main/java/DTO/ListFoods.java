/*
 * Pairs a FoodItem with the UserList it belongs to and renders the pair as a one-line label.
 */
package DTO;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ListFoods {
    private FoodItem foodItem;
    private UserList list;

    public FoodItem getFoodItem() {
        return foodItem;
    }

    public void setFoodItem(FoodItem foodItem) {
        this.foodItem = foodItem;
    }

    public UserList getList() {
        return list;
    }

    public void setList(UserList list) {
        this.list = list;
    }

    /**
     * Builds the label from the item's overview name, a spaced hyphen and the expiry date as
     * year-month-day; the item, its overview and its expiry date must all be set first.
     */
    @Override
    public String toString() {
        DateFormat outputFormatter = new SimpleDateFormat("yyyy-MM-dd");
        String output = outputFormatter.format(getFoodItem().getExpiryDate());
        return getFoodItem().getFoodOverview().getFoodOverviewName() + " - " + output;
    }
}
