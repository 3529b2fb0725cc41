/*
 * Holds a lease contact's name, title, phone numbers and addresses as plain fields, and offers
 * decrypt, which walks the address list and calls decrypt on each address.
 */
package com.fenrovex.domain.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A person related to a lease, such as the landlord or the property manager.
 */
public class Contact {

    private String id;
    private String title;
    private String name;
    /**
     * Both lists start empty, but the setters accept null, and decrypt tolerates a null address
     * list.
     */
    private List<PhoneNumber> phoneNumbers = new ArrayList<PhoneNumber>();
    private List<Address> addresses = new ArrayList<Address>();

    /**
     * Decrypts the contact's addresses in place.
     */
    public void decrypt() {
        if (addresses != null) {
            for (Address address : addresses) {
                // Null entries are skipped so one gap does not stop the rest. The phone numbers,
                // name and title are never touched by decrypt.
                if (address != null) {
                    address.decrypt();
                }
            }
        }
    }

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

    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<PhoneNumber> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses = addresses;
    }
}
