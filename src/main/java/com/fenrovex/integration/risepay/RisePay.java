/*
 * Client for two RisePay interfaces that share one JAX-RS client: a JSON REST API for customers,
 * addresses and accounts, and a form-encoded payment gateway for card authorize, charge and settle
 * calls. Each REST method builds a lambda that sends one request with a Basic Authorization header
 * from RisePayProperties. The lambda throws UnsuccessfulOperation on an unexpected status, and
 * execute then hands the target type to the wrapper's wrap method to produce the result. Every
 * gateway method posts TerminalId and TerminalKey. The authorize and settle methods also record a
 * masked copy of the request and capture transport errors on the returned object.
 */
package com.fenrovex.integration.risepay;

import com.fenrovex.integration.risepay.domain.Account;
import com.fenrovex.integration.risepay.domain.Address;
import com.fenrovex.integration.risepay.domain.CreditCardAuth;
import com.fenrovex.integration.risepay.domain.CreditCardCharge;
import com.fenrovex.integration.risepay.domain.CreditCardSettle;
import com.fenrovex.integration.risepay.domain.Customer;
import com.fenrovex.integration.risepay.domain.DebitCardCharge;
import com.fenrovex.integration.risepay.domain.NewAccount;
import com.fenrovex.integration.risepay.domain.NewAddress;
import com.fenrovex.integration.risepay.domain.NewCustomer;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.google.api.client.repackaged.com.google.common.base.Strings;

import java.util.UUID;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import jersey.repackaged.com.google.common.base.Throwables;

import org.glassfish.jersey.client.ClientConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RisePay {

    private static final Logger LOG = LoggerFactory.getLogger(RisePay.class.getName());

    /**
     * Built once in the constructor and reused by every method. Its JSON entities go through
     * mapper via the registered provider.
     */
    private Client client;
    private ObjectMapper mapper;
    /**
     * Supplies the REST base URL, the Basic credential, the gateway URL and the terminal id and
     * key. It is read on each call rather than copied into fields.
     */
    private RisePayProperties properties;

    @Inject
    public RisePay(final RisePayProperties properties) {

        this.properties = properties;

        this.mapper = new ObjectMapper();
        // Fields that appear in RisePay responses but not in the domain classes are ignored
        // instead of failing deserialization.
        this.mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Null and empty values are left out of outgoing JSON, so unset fields of request objects
        // are not sent at all.
        this.mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);

        // Registering the provider with this mapper makes the client apply the two settings above
        // to each JSON entity it writes or reads.
        final JacksonJaxbJsonProvider provider = new JacksonJaxbJsonProvider();
        provider.setMapper(mapper);
        final ClientConfig configuration = new ClientConfig(provider);
        client = ClientBuilder.newClient(configuration);
    }


    public Customer createCustomer(final NewCustomer newCustomer) throws UnsuccessfulOperation {

        // The lambda only sends the request and checks the status. It does not run at this line;
        // execute passes it on.
        Wrapper wrapper = () -> {
            final Response response = client.target(properties.getRiseApiUrl())
                    .path("customers")
                    .request(MediaType.APPLICATION_JSON)
                    .accept(MediaType.APPLICATION_JSON)
                    .header("Authorization", "Basic " + properties.getAuth())
                    .post(Entity.json(newCustomer));

            // Logged before the status check, so failed creations are logged here too.
            LOG.info("RisePay: Customer Creation: " + response.getStatus() + " "
                    + response.getEntity().toString());

            // Only 201 counts as success. A 200 or any error status throws, and the exception
            // carries the response.
            if (response.getStatus() != 201) {
                LOG.info("Customer creation failed: " + response.getStatus());
                throw new UnsuccessfulOperation("Expected 201", response);
            }
            return response;
        };

        // Customer.class tells wrap which type to produce from the response.
        return execute(Customer.class, wrapper);
    }

    /**
     * Returns the addresses as an untyped ObjectNode rather than a domain class, so callers read
     * its fields by name.
     */
    public ObjectNode getCustomerAddresses(final String id) throws UnsuccessfulOperation {

        Wrapper wrapper = () -> {
            Response response =
                    client.target(properties.getRiseApiUrl()).path("customers").path(id)
                            .path("addresses").request(MediaType.APPLICATION_JSON)
                            .accept(MediaType.APPLICATION_JSON)
                            .header("Authorization", "Basic " + properties.getAuth()).get();

            // Unlike creation, the listing accepts only 200.
            if (response.getStatus() != 200) {
                LOG.info("Add adress failed : " + response.getStatus());
                throw new UnsuccessfulOperation("Expected 200", response);
            }

            return response;
        };

        return execute(ObjectNode.class, wrapper);
    }

    /**
     * The path id comes from the customer object itself, and the whole object is sent as the PUT
     * body. Because of the NON_EMPTY setting, fields left null or empty are omitted from that
     * body.
     */
    public Customer updateCustomer(final Customer customer) throws UnsuccessfulOperation {
        Wrapper wrapper = () -> {
            // A null customer id makes path throw NullPointerException inside the lambda, not in
            // updateCustomer itself.
            Response response =
                    client.target(properties.getRiseApiUrl()).path("customers")
                            .path(customer.getCustomerId()).request(MediaType.APPLICATION_JSON)
                            .accept(MediaType.APPLICATION_JSON)
                            .header("Authorization", "Basic " + properties.getAuth())
                            .put(Entity.json(customer));

            if (response.getStatus() != 200) {
                LOG.info("Add adress failed : " + response.getStatus());
                throw new UnsuccessfulOperation("Expected 200", response);
            }
            return response;
        };
        return execute(Customer.class, wrapper);
    }

    public void deleteCustomer(final String customerId) throws UnsuccessfulOperation {
        Wrapper wrapper = () -> {
            Response response =
                    client.target(properties.getRiseApiUrl()).path("customers").path(customerId)
                            .request(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
                            .header("Authorization", "Basic " + properties.getAuth()).delete();

            // Deletion succeeds only on exactly 200, so any other 2xx status such as 204 also
            // throws.
            if (response.getStatus() != 200) {
                LOG.info("Delete customer failed: " + response.getStatus());
                throw new UnsuccessfulOperation("Expected 200", response);
            }

            return response;
        };
        // Object.class is passed because the result is discarded; only whether an exception is
        // thrown matters to the caller.
        execute(Object.class, wrapper);
    }

    public Address createAddress(final NewAddress newAddress) throws UnsuccessfulOperation {
        Wrapper wrapper = () -> {
            Response response =
                    client.target(properties.getRiseApiUrl()).path("addresses")
                            .request(MediaType.APPLICATION_JSON)
                            .accept(MediaType.APPLICATION_JSON)
                            .header("Authorization", "Basic " + properties.getAuth())
                            .post(Entity.json(newAddress));

            // Like createCustomer, only 201 passes, but nothing is logged on failure.
            if (response.getStatus() != 201) {
                throw new UnsuccessfulOperation("Expected 201", response);
            }
            return response;
        };
        return execute(Address.class, wrapper);
    }

    public Address getAddress(final String id) throws UnsuccessfulOperation {
        Wrapper wrapper = () -> {
            // Sends GET addresses/{id} with the same headers as the other REST calls.
            Response response = client.target(properties.getRiseApiUrl()).path("addresses")
                    .path(id).request(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
                    .header("Authorization", "Basic " + properties.getAuth()).get();

            if (response.getStatus() != 200) {
                throw new UnsuccessfulOperation("Expected 200", response);
            }

            return response;
        };
        return execute(Address.class, wrapper);
    }

    public Address updateAddress(final Address address) throws UnsuccessfulOperation {
        Wrapper wrapper = () -> {
            // The path id comes from getAddressItemId of the address being sent, so the address
            // must already carry its id.
            Response response =
                    client.target(properties.getRiseApiUrl()).path("addresses")
                            .path(address.getAddressItemId()).request(MediaType.APPLICATION_JSON)
                            .accept(MediaType.APPLICATION_JSON)
                            .header("Authorization", "Basic " + properties.getAuth())
                            .put(Entity.json(address));

            if (response.getStatus() != 200) {
                throw new UnsuccessfulOperation("Expected 200", response);
            }
            return response;
        };
        return execute(Address.class, wrapper);
    }

    public void deleteAddress(final String id) throws UnsuccessfulOperation {
        Wrapper wrapper = () -> {
            Response response = client.target(properties.getRiseApiUrl()).path("addresses").path(id)
                    .request(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
                    .header("Authorization", "Basic " + properties.getAuth()).delete();

            // The message includes the status actually received; for example, a 404 gives
            // "Expected 200 got 404".
            if (response.getStatus() != 200) {
                throw new UnsuccessfulOperation(
                        "Expected 200 got " + response.getStatus(), response);
            }
            return response;
        };
        execute(Object.class, wrapper);
    }

    public Account createAccount(final NewAccount newAccount) throws UnsuccessfulOperation {
        Wrapper wrapper = () -> {
            Response response =
                    client.target(properties.getRiseApiUrl()).path("accounts")
                            .request(MediaType.APPLICATION_JSON)
                            .accept(MediaType.APPLICATION_JSON)
                            .header("Authorization", "Basic " + properties.getAuth())
                            .post(Entity.json(newAccount));

            // Accounts follow the address pattern: 201 for create, and 200 for update and delete.
            if (response.getStatus() != 201) {
                throw new UnsuccessfulOperation("Expected 201", response);
            }
            return response;
        };
        return execute(Account.class, wrapper);
    }

    public Account updateAccount(final Account account) throws UnsuccessfulOperation {
        Wrapper wrapper = () -> {
            // The target is accounts/{accountItemId}, read from the account being sent.
            Response response =
                    client.target(properties.getRiseApiUrl()).path("accounts")
                            .path(account.getAccountItemId()).request(MediaType.APPLICATION_JSON)
                            .accept(MediaType.APPLICATION_JSON)
                            .header("Authorization", "Basic " + properties.getAuth())
                            .put(Entity.json(account));

            if (response.getStatus() != 200) {
                throw new UnsuccessfulOperation("Expected 200", response);
            }
            return response;
        };
        return execute(Account.class, wrapper);
    }

    public void deleteAccount(final String id) throws UnsuccessfulOperation {
        Wrapper wrapper = () -> {
            Response response =
                    client.target(properties.getRiseApiUrl()).path("accounts").path(id)
                            .request(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
                            .header("Authorization", "Basic " + properties.getAuth()).delete();
            if (response.getStatus() != 200) {
                throw new UnsuccessfulOperation("Expected 200", response);
            }
            return response;
        };
        execute(Object.class, wrapper);
    }


    /**
     * Posts a CreditCardAuthorize form to the gateway and returns a CreditCardAuth built from the
     * reply. Transport failures are recorded on the result instead of thrown, and cvv2 may be
     * null.
     */
    public CreditCardAuth creditCardAuth(final String amount, final String accountToken,
            final String referenceNumber, @Nullable final String cvv2) {
        // Readable copy of the form, stored on the result as its raw request. TerminalKey and CVV2
        // are replaced with *** so their values do not appear in it.
        final StringBuilder requestString = new StringBuilder();
        // The form is sent URL-encoded, with one value added per key.
        final MultivaluedMap<String, String> formData = new MultivaluedHashMap<String, String>();

        formData.add("Method", "CreditCardAuthorize");
        requestString.append("Method: CreditCardAuthorize");

        formData.add("TerminalId", properties.getTerminalId());
        requestString.append("TerminalId: " + properties.getTerminalId() + "; ");

        formData.add("TerminalKey", properties.getTerminalKey());
        requestString.append("TerminalKey: ***; ");

        // accountToken is sent as AccountInfo and, unlike the key, appears unmasked in the copy.
        formData.add("AccountInfo", accountToken);
        requestString.append("AccountInfo: " + accountToken + "; ");

        formData.add("Amount", amount);
        requestString.append("Amount: " + amount + "; ");

        formData.add("ReferenceNumber", referenceNumber);
        requestString.append("ReferenceNumber: " + referenceNumber + "; ");

        // CVV2 is sent only when cvv2 is neither null nor empty. Otherwise the field is left out
        // of both the form and the copy.
        if (!Strings.isNullOrEmpty(cvv2)) {
            formData.add("CVV2", cvv2);
            requestString.append("CVV2: ***; ");
        }

        final CreditCardAuth auth = new CreditCardAuth();
        auth.setRawRequest(requestString.toString());

        Response response = null;
        try {
            // A JAX-RS call that returns Response does not throw on an HTTP error status. Gateway
            // errors therefore arrive as a body and reach parseResponse, and only transport
            // problems reach the catch.
            response =
                    client.target(properties.getGatewayUrl())
                            .request("application/x-www-form-urlencoded")
                            .accept("application/x-www-form-urlencoded").post(Entity.form(formData));
        } catch (final Exception e) {
            // Only the cause is logged, while the message is saved on the result; response stays
            // null.
            LOG.error(String.valueOf(e.getCause()));
            auth.setErrorMessage(e.getMessage());
        }

        // After a transport failure the auth holds only the raw request and the error message.
        if (response != null) {
            // The reply body is read as a plain string, and the result object parses it itself.
            auth.parseResponse(response.readEntity(String.class));
        }
        return auth;
    }


    /**
     * Sends the same fields as the authorize call, but without CVV2 and without a request copy.
     */
    public CreditCardCharge creditCardCharge(final String amount, final String accountToken,
            final String referenceNumber) {
        final MultivaluedMap<String, String> formData = new MultivaluedHashMap<String, String>();

        formData.add("Method", "CreditCardCharge");
        formData.add("TerminalId", properties.getTerminalId());
        formData.add("TerminalKey", properties.getTerminalKey());
        formData.add("AccountInfo", accountToken);
        formData.add("Amount", amount);
        formData.add("ReferenceNumber", referenceNumber);

        Response response = null;
        try {
            response =
                    client.target(properties.getGatewayUrl())
                            .request("application/x-www-form-urlencoded")
                            .accept("application/x-www-form-urlencoded").post(Entity.form(formData));
        } catch (final Exception e) {
            // Unlike authorize and settle, this method throws on failure. Throwables.propagate
            // rethrows unchecked exceptions as they are and wraps checked ones in
            // RuntimeException.
            throw Throwables.propagate(e);
        }

        return null;
    }


    /**
     * Settles an earlier transaction identified by transactionId. No AccountInfo is sent, and
     * errors are captured on the result as in creditCardAuth.
     */
    public CreditCardSettle creditCardSettle(final String amount, final String transactionId,
            final String referenceNumber) {

        // The copy uses "Key:value; " pairs with TerminalKey masked, so amount, reference and
        // transaction id stay readable in it.
        final StringBuilder request = new StringBuilder();

        final MultivaluedMap<String, String> formData = new MultivaluedHashMap<String, String>();

        formData.add("Method", "CreditCardSettle");
        request.append("Method:CreditCardSettle; ");

        formData.add("TerminalId", properties.getTerminalId());
        request.append("TerminalId:" + properties.getTerminalId() + "; ");

        formData.add("TerminalKey", properties.getTerminalKey());
        request.append("TerminalKey:***; ");

        formData.add("Amount", amount);
        request.append("Amount:" + amount + "; ");

        formData.add("ReferenceNumber", referenceNumber);
        request.append("ReferenceNuber:" + referenceNumber + "; ");

        formData.add("TransactionID", transactionId);
        request.append("TransactionID:" + transactionId + "; ");

        final CreditCardSettle settle = new CreditCardSettle();
        settle.setRawRequest(request.toString());

        Response response = null;
        try {
            response =
                    client.target(properties.getGatewayUrl())
                            .request("application/x-www-form-urlencoded")
                            .accept("application/x-www-form-urlencoded").post(Entity.form(formData));
        } catch (final Exception e) {
            LOG.error(String.valueOf(e.getCause()));
            settle.setErrorMessage(e.getMessage());
        }
        // A null response means the catch ran, so the result then carries only the raw request and
        // the error message.
        if (response != null) {
            settle.parseResponse(response.readEntity(String.class));
        }
        return settle;
    }


    public DebitCardCharge debitCardCharge(final String amount, final String accountToken) {
        final MultivaluedMap<String, String> formData = new MultivaluedHashMap<String, String>();

        formData.add("Method", "DebitCardCharge");
        formData.add("TerminalId", properties.getTerminalId());
        formData.add("TerminalKey", properties.getTerminalKey());
        formData.add("AccountInfo", accountToken);
        formData.add("Amount", amount);

        // Each debit charge gets a fresh random UUID as its ReferenceNumber. Two calls with the
        // same amount and token are therefore sent under distinct references, and the caller
        // cannot choose the reference.
        formData.add("ReferenceNumber", UUID.randomUUID().toString());

        Response response = null;
        try {
            response =
                    client.target(properties.getGatewayUrl())
                            .request("application/x-www-form-urlencoded")
                            .accept("application/x-www-form-urlencoded").post(Entity.form(formData));
        } catch (final Exception e) {
            // Failures propagate unchecked, as in creditCardCharge.
            throw Throwables.propagate(e);
        }

        return null;
    }

    /**
     * Adds nothing beyond calling wrap(type), so every REST result and every UnsuccessfulOperation
     * passes through this one call.
     */
    private <T> T execute(final Class<T> type, final Wrapper wrapper)
            throws UnsuccessfulOperation {
        return wrapper.wrap(type);
    }
}
