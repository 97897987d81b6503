/*
 * Holds a brand's numeric id and name. toString returns only the name, so anything that prints a
 * Brand shows that name, or null if none was set.
 */
package DTO;

public class Brand {
    private long brandID;
    private String brandName;

    public Brand() {
    }

    public long getBrandID() {
        return brandID;
    }

    public void setBrandID(long brandID) {
        this.brandID = brandID;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    @Override
    public String toString() {
        return brandName;
    }
}
