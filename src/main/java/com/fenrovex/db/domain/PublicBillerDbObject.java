/*
 * Maps rows of the public_billers table through getter-based access; with no column annotations,
 * each property maps to a column under the default naming, and this table is not audited.
 */
package com.fenrovex.db.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * A well-known biller searched by name or alias; higher popularity ranks first.
 */
@Entity
@Table(name = "public_billers")
public class PublicBillerDbObject {

    private String id;
    private String name;
    private String alias;
    /**
     * Wrapper type, so a biller without a popularity value reads back as null rather than 0.
     */
    private Integer popularity;

    @Id
    @GeneratedValue(generator = "uuid2")
    @GenericGenerator(name = "uuid2", strategy = "uuid2")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Integer getPopularity() {
        return popularity;
    }

    public void setPopularity(Integer popularity) {
        this.popularity = popularity;
    }
}
