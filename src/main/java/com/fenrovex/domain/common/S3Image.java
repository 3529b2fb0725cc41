package com.fenrovex.domain.common;

/**
 * An image stored in S3; imageName is the object key.
 */
public class S3Image {

    private String id;
    /**
     * This holds only the key, not the bucket.
     */
    private String imageName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
