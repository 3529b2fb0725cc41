package com.fenrovex.domain.common;

import com.fenrovex.db.domain.PublicBillerDbObject;
import com.fenrovex.domain.dto.BillerDto;
import com.fenrovex.utils.DomainDbObjectMapper;
import com.fenrovex.utils.DtoDomainMapper;

import java.util.List;

import ma.glasnost.orika.MapperFacade;

/**
 * A well-known biller offered by the biller search, known by its name and by an alias.
 */
public class PublicBiller {

    private static final MapperFacade DTO_MAPPER = DtoDomainMapper.INSTANCE;

    private static final MapperFacade DB_MAPPER = DomainDbObjectMapper.INSTANCE;

    private String id;
    private String name;
    private String alias;
    private Integer popularity;

    /**
     * Maps each element in turn, so an empty list gives an empty list.
     */
    public static List<PublicBiller> fromDboList(List<PublicBillerDbObject> dbObjects) {
        return DB_MAPPER.mapAsList(dbObjects, PublicBiller.class);
    }

    /**
     * The search result offering this biller under its name.
     */
    public BillerDto createBillerNameDto() {
        return DTO_MAPPER.map(this, BillerDto.class);
    }

    /**
     * The search result offering this biller under its alias; the other fields are those of the
     * name result.
     */
    public BillerDto createAliasBillerDto() {
        // This maps a fresh DTO rather than copying the name result, so the two results never
        // share an object and differ only in the name.
        BillerDto billerDto = DTO_MAPPER.map(this, BillerDto.class);
        billerDto.setName(alias);
        return billerDto;
    }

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
