/*
 * Maps the audited s3_images table, pairing a generated UUID id with the image's object key.
 */
package com.fenrovex.db.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;

/**
 * An image stored in S3, kept by its object key.
 */
@Entity
@Table(name = "s3_images")
@Audited
public class S3ImageDbObject {

    private String id;
    private String imageName;

    @Id
    @GeneratedValue(generator = "uuid2")
    @GenericGenerator(name = "uuid2", strategy = "uuid2")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Required: persisting an image with a null name fails the not-null column constraint.
     */
    @Column(nullable = false)
    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
