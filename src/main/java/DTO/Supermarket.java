/*
 * Plain data holder for a supermarket record: a numeric ID, name, address, phone and two
 * coordinate doubles, each with a getter and setter that store values unchecked.
 */
package DTO;

/**
 * Class to represent a supermarket
 *
 */
public class Supermarket
{
    /**
     * Stays 0 until setSupermarketID is called, because the no-argument constructor sets nothing.
     */
    private long supermarketID;
    private String supermarketName;
    private String supermarketAddress;
    private String supermarketPhone;
    /**
     * supermarketLong and supermarketLat are independent doubles that start at 0.0; no range or
     * pairing check is made, so one can be set without the other.
     */
    private double supermarketLong;
    private double supermarketLat;

    public Supermarket()
    {
    }

    public long getSupermarketID() {
        return supermarketID;
    }

    public void setSupermarketID(long supermarketID) {
        this.supermarketID = supermarketID;
    }

    public String getSupermarketName() {
        return supermarketName;
    }

    public void setSupermarketName(String supermarketName) {
        this.supermarketName = supermarketName;
    }

    public String getSupermarketAddress() {
        return supermarketAddress;
    }

    public void setSupermarketAddress(String supermarketAddress) {
        this.supermarketAddress = supermarketAddress;
    }

    public String getSupermarketPhone() {
        return supermarketPhone;
    }

    public void setSupermarketPhone(String supermarketPhone) {
        this.supermarketPhone = supermarketPhone;
    }

    public double getSupermarketLong() {
        return supermarketLong;
    }

    public void setSupermarketLong(double supermarketLong) {
        this.supermarketLong = supermarketLong;
    }

    public double getSupermarketLat() {
        return supermarketLat;
    }

    public void setSupermarketLat(double supermarketLat) {
        this.supermarketLat = supermarketLat;
    }
}
