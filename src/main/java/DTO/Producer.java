/*
 * Holds a producer's id and name. toString returns only the name, so a Producer placed in an
 * adapter or printed appears as that name, or as null until setProducerName is called.
 */
package DTO;

public class Producer {
    private long producerID;
    private String producerName;

    public Producer() {
    }

    public long getProducerID() {
        return producerID;
    }

    public void setProducerID(long producerID) {
        this.producerID = producerID;
    }

    public String getProducerName() {
        return producerName;
    }

    public void setProducerName(String producerName) {
        this.producerName = producerName;
    }

    @Override
    public String toString() {
        return producerName;
    }
}
