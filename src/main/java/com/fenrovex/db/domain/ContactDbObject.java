/*
 * Maps a contact with a title, a name and two child lists, each held through its own join table
 * rather than a foreign key on the child row. The annotations on the getters give Hibernate
 * property access. Each child id is unique in its join table, so a phone number or address belongs
 * to at most one contact. Putting the same object on two contacts breaks that constraint at flush.
 */
package com.fenrovex.db.domain;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

/**
 * A contact of a lease, such as the landlord, with its own phone numbers and addresses. Both
 * collections load lazily and are saved and deleted with the contact.
 */
@Entity
@Table(name = "contacts")
@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
public class ContactDbObject {

    private String id;
    /**
     * Title and name may both be null, as neither carries a column constraint.
     */
    private String title;
    private String name;
    /**
     * Both lists start empty, so children can be added to a new contact right away.
     */
    private List<PhoneNumberDbObject> phoneNumbers = new ArrayList<>();
    private List<AddressDbObject> addresses = new ArrayList<>();

    @Id
    @GeneratedValue(generator = "uuid2")
    @GenericGenerator(name = "uuid2", strategy = "uuid2")
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Cascade ALL saves new numbers with the contact. Removing a number from the list drops only
     * its join row: orphan removal is not set, so the number row itself stays.
     */
    @OneToMany(cascade = CascadeType.ALL)
    @JoinTable(name = "contact_phone_numbers",
        joinColumns = { @JoinColumn(name = "contact_id", nullable = false) },
        inverseJoinColumns = { @JoinColumn(name = "phone_number_id", nullable = false, unique = true) })
    public List<PhoneNumberDbObject> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<PhoneNumberDbObject> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    /**
     * Works like the phone number list: a unique address_id per join row, cascade on save and
     * delete, and no orphan removal.
     */
    @OneToMany(cascade = CascadeType.ALL)
    @JoinTable(name = "contact_addresses",
        joinColumns = { @JoinColumn(name = "contact_id", nullable = false) },
        inverseJoinColumns = { @JoinColumn(name = "address_id", nullable = false, unique = true) })
    public List<AddressDbObject> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<AddressDbObject> addresses) {
        this.addresses = addresses;
    }
}
