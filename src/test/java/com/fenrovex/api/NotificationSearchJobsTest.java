/*
 * Checks notifications, biller, BIN and zip search, CSR look-ups, the hello endpoint and the docs
 * page through the running REST server. Before any test runs, a CSV of 52 zip codes is uploaded to
 * two S3 buckets and ZipInit runs with standard output captured. The INSERT statement it prints is
 * then replayed into the database after the same codes are deleted, so the zip tests see a known
 * set. Some tests reach below REST: notifications go through NotificationServiceImpl, billers are
 * saved through Hibernate, and ZipServiceLCImpl is called directly.
 */
package com.fenrovex.api;

import static com.fenrovex.api.AccountJobsTest.put;
import static com.fenrovex.api.AccountJobsTest.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.services.s3.AmazonS3Client;
import com.fenrovex.api.RestServer.User;
import com.fenrovex.db.dao.AccountDao;
import com.fenrovex.db.dao.lambda.HibernateTransactionWrapper;
import com.fenrovex.db.domain.PublicBillerDbObject;
import com.fenrovex.db.domain.ZipDbObject;
import com.fenrovex.domain.common.Account;
import com.fenrovex.domain.dto.AccountDto;
import com.fenrovex.notification.service.NotificationService;
import com.fenrovex.notification.service.impl.NotificationServiceImpl;
import com.fenrovex.search.service.impl.ZipServiceLCImpl;
import com.fenrovex.utils.dbinit.ZipInit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;

import org.hibernate.Session;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Notification, search, CSR look-up and hello jobs through the running REST server. The zip codes
 * are put in the database by utils/dbinit/ZipInit from a CSV in the S3 stand-in.
 */
public class NotificationSearchJobsTest {

    @BeforeClass
    public static void startServerAndLoadZipCodes() throws Exception {
        RestServer.start();
        // The CSV has a header, 50 FORT COLLINS codes from 80500 to 80549, and a PR and an MA row
        // written with leading zeros. The codes list holds them as numbers, such as 601 and 2134,
        // for the delete below.
        final StringBuilder csv = new StringBuilder("\"Zipcode\",\"ZipCodeType\",\"City\",\"State\",\"LocationType\"\n");
        final List<Long> codes = new ArrayList<>(Arrays.asList(601L, 2134L));
        for (long zip = 80500; zip < 80550; zip++) {
            csv.append("\"").append(zip).append("\",\"STANDARD\",\"FORT COLLINS\",\"CO\",\"PRIMARY\"\n");
            codes.add(zip);
        }
        csv.append("\"00601\",\"STANDARD\",\"ADJUNTAS\",\"PR\",\"PRIMARY\"\n\"02134\",\"STANDARD\",\"ALLSTON\",\"MA\",\"PRIMARY\"\n");
        // The temp file exists only for the upload and is deleted once both buckets hold it.
        final File file = File.createTempFile("zips", ".csv");
        Files.write(file.toPath(), csv.toString().getBytes(StandardCharsets.UTF_8));
        final AmazonS3Client s3 = new AmazonS3Client(new DefaultAWSCredentialsProviderChain().getCredentials());
        s3.putObject("example-static-files", "free-zipcode-database-Primary.csv", file);
        // ZipServiceLCImpl reads the same list from its own bucket
        s3.putObject("example-bucket", "free-zipcode-database-Primary.csv", file);
        file.delete();
        // Standard output is swapped for a UTF-8 buffer to capture the SQL ZipInit prints. finally
        // restores the real stream even if main throws.
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        final PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            ZipInit.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        final StringBuilder printedInsert = new StringBuilder();
        // Keeps only the INSERT line and the value rows starting with (, trimmed and joined by
        // spaces into one statement.
        for (final String line : new String(printed.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
            if (line.startsWith("INSERT INTO zipcodes") || line.startsWith("(")) {
                printedInsert.append(line.trim()).append(' ');
            }
        }
        // ZipInit ends every row with a comma, the last one too
        final String insert = printedInsert.toString().trim().replaceAll(",$", "");
        // Deleting the 52 codes in the same transaction first lets the insert be replayed on every
        // class start without duplicating rows.
        new HibernateTransactionWrapper() {
            @Override
            public Object customCode(final Session session) {
                session.createQuery("delete from " + ZipDbObject.class.getSimpleName() + " where code in (:codes)").setParameterList("codes", codes).executeUpdate();
                return session.createSQLQuery(insert).executeUpdate();
            }
        }.execute(Integer.class);
    }

    @Test
    public void notificationsAreListedAndMarkedRead() throws Exception {
        final User user = User.signUp("Oda");
        // The approved device and the Android token give sendMessage a device to push to.
        user.post("/account/approvedDevices/myphone", "").close();
        user.post("/account/droid/droid-" + user.phone, "").close();
        // The account is read through the DAO because sendMessage takes the domain Account rather
        // than the REST map.
        final Account account = new AccountDao().readAccountFromId((String) user.account.get("id")).get();
        final NotificationService notifications = new NotificationServiceImpl();
        notifications.sendMessage(account, "Payer", "Earned:Payer", NotificationService.messageType.GAMIFICATION);
        notifications.sendMessage(account, "Saver", "Earned:Saver", NotificationService.messageType.GAMIFICATION);
        // The outbox is split into messages at a newline followed by ===. One of them must be a
        // GCM push to this user's token carrying Earned:Saver.
        assertTrue(Arrays.stream(RestServer.outbox().split("\n=== ")).anyMatch(sent -> sent.contains(" push (sns GCM)\nto: ")
                && sent.contains("(token droid-" + user.phone + ")") && sent.contains("\"message\" : \"Earned:Saver\"")));

        final List<?> unread = user.getList("/notifications/allUnreadnotifications");
        // Compared as sets because the test does not fix the order of unread notifications.
        assertEquals(new HashSet<>(Arrays.asList("Earned:Payer", "Earned:Saver")), new HashSet<>(values(unread, "payload")));
        // A wide date range returns both notifications, a range ending in the past returns none,
        // and the L/start/0 listing also returns both.
        assertEquals(2, user.getList("/notifications/allnotifications/start/2020-01-01T00:00:00Z/end/2099-01-01T00:00:00Z").size());
        assertEquals(0, user.getList("/notifications/allnotifications/start/2020-01-01T00:00:00Z/end/2021-01-01T00:00:00Z").size());
        assertEquals(2, user.getList("/notifications/allnotifications/L/start/0").size());
        final List<?> cards = (List<?>) user.getMap("/notifications/allUnreadCards").get("cards");
        assertEquals(new HashSet<>(Arrays.asList("Earned:Payer", "Earned:Saver")), new HashSet<>(values(cards, "supportingText")));

        // The body lists both UUIDs. Sent by another account it changes nothing; sent by the owner
        // it clears both unread lists and sets hasRead.
        final String read = "{\"uuids\":[\"" + values(unread, "uuid").get(0) + "\",\"" + values(unread, "uuid").get(1) + "\"]}";
        assertEquals(204, User.signUp("Eve").post("/notifications/read", read).getStatus());
        assertEquals("another account's ids", 2, user.getList("/notifications/allUnreadnotifications").size());
        assertEquals(204, user.post("/notifications/read", read).getStatus());
        assertEquals(0, user.getList("/notifications/allUnreadnotifications").size());
        assertEquals(0, ((List<?>) user.getMap("/notifications/allUnreadCards").get("cards")).size());
        assertEquals(Arrays.asList(true, true), values(user.getList("/notifications/allnotifications/L/start/0"), "hasRead"));
        // A malformed UUID or date answers 500, while an unknown card id answers 204.
        assertEquals("not a UUID", 500, user.post("/notifications/read", "{\"uuids\":[\"a\"]}").getStatus());
        assertEquals("not a date", 500, user.get("/notifications/allnotifications/start/yesterday/end/2099-01-01T00:00:00Z").getStatus());
        assertEquals("unknown card", 204, user.post("/notifications/read/" + UUID.randomUUID(), "{}").getStatus());
        assertEquals(204, user.post("/notifications/forcepush/hello", "{}").getStatus());
        assertEquals(204, user.post("/notifications/forceinapp/hello", "{}").getStatus());
    }

    @Test
    public void popularBillersAndBillersByName() throws Exception {
        // Keeping only the letters a to f of a random UUID gives a token with no digits or dashes
        // that other billers are unlikely to share.
        final String token = "Zq" + UUID.randomUUID().toString().replaceAll("[^a-f]", "");
        // Popularity in seconds of the current time ranks these billers above those saved in
        // earlier runs, with Water at +1 above Power.
        final int popularity = (int) (System.currentTimeMillis() / 1000);
        new HibernateTransactionWrapper() {
            @Override
            public Object customCode(final Session session) {
                session.save(biller(token + " Power", token + "P", popularity));
                return session.save(biller(token + " Water", token + "W", popularity + 1));
            }
        }.execute(String.class);
        final User user = User.signUp("Pia");
        final List<Object> popular = values((List<?>) user.getMap("/search/biller").get("billers"), "name");
        // Each biller contributes its name and its alias as separate entries, so Water's two come
        // first and Power's two next.
        assertEquals(new HashSet<>(Arrays.asList(token + " Water", token + "W")), new HashSet<>(popular.subList(0, 2)));
        assertEquals(new HashSet<>(Arrays.asList(token + " Power", token + "P")), new HashSet<>(popular.subList(2, 4)));
        // The lower-cased token still finds all four entries. The full alias ending in W matches
        // only that alias, because the name has a space before Water.
        final List<Object> found = values((List<?>) user.getMap("/search/biller/" + token.toLowerCase()).get("billers"), "name");
        assertEquals(4, found.size());
        assertEquals(Arrays.asList(token + "W"), values((List<?>) user.getMap("/search/biller/" + token + "W").get("billers"), "name"));
        assertEquals(0, ((List<?>) user.getMap("/search/biller/no" + token).get("billers")).size());
    }

    @Test
    public void binLookUp() throws Exception {
        final User user = User.signUp("Quy");
        // Six-digit BINs: 411111 is a VISA credit card, 541234 a debit card, and 501234 has no
        // type. Five digits answer 500 and a non-numeric BIN answers 400.
        final Map<?, ?> visa = user.getMap("/search/bin/411111");
        assertEquals(Arrays.asList("CREDIT_CARD", "VISA"), Arrays.asList(visa.get("type"), visa.get("cardType")));
        assertEquals("DEBIT_CARD", user.getMap("/search/bin/541234").get("type"));
        assertEquals(null, user.getMap("/search/bin/501234").get("type"));
        assertEquals("five digits", 500, user.get("/search/bin/41111").getStatus());
        assertEquals("not a number", 400, user.get("/search/bin/41111x").getStatus());
    }

    @Test
    public void zipCodesByPrefix() throws Exception {
        final User user = User.signUp("Rex");
        // 805 matches 50 loaded codes, but only 32 return, from 80500 to 80531 in order.
        final List<?> first = zips(user, "805");
        assertEquals(32, first.size());
        assertEquals(Arrays.asList("80500", "FORT COLLINS", "CO"), Arrays.asList(((Map<?, ?>) first.get(0)).get("zip"),
                ((Map<?, ?>) first.get(0)).get("city"), ((Map<?, ?>) first.get(0)).get("state")));
        assertEquals("80531", ((Map<?, ?>) first.get(31)).get("zip"));
        // 8052 matches 80520 through 80529, which is ten codes.
        assertEquals(10, zips(user, "8052").size());
        // 021 finds 2134, stored without its leading zero. 006 finds nothing, although the 00601
        // row was loaded.
        assertEquals("leading zero", Arrays.asList("2134"), values(zips(user, "021"), "zip"));
        assertEquals("territories are left out", 0, zips(user, "006").size());
        assertEquals("not a number", 500, user.get("/search/zip/80x").getStatus());
        // Once the user's zip is 80525, it leads the list. The 32 results then include 80540, so
        // they are no longer the first 32 in order.
        put(user, "/account", "{\"physicalAddress\":{\"address1\":\"3 Elm St\",\"city\":\"Fort Collins\",\"state\":\"CO\",\"zipCode\":\"80525\"}}").close();
        final List<Object> around = values(zips(user, "805"), "zip");
        assertEquals("the user's zip first", "80525", around.get(0));
        assertEquals(32, around.size());
        assertTrue(around.containsAll(Arrays.asList("80509", "80540")));

        // Called directly with an AccountDto that holds only the id, the service gives the same
        // leading-zero and user-zip-first results.
        final AccountDto account = new AccountDto();
        account.setId((String) user.account.get("id"));
        assertEquals("leading zero", "2134", ZipServiceLCImpl.getSuggestedCityState("021", account).getCityStates().get(0).getZip());
        assertEquals("the user's zip first", "80525", ZipServiceLCImpl.getSuggestedCityState("805", account).getCityStates().get(0).getZip());
    }

    @Test
    public void csrLookUps() throws Exception {
        // Adding a fresh phone to the name keeps look-ups by first name down to this one account.
        final User user = User.signUp("Csr" + RestServer.newPhone());
        final String first = (String) user.account.get("encryptedFirstName");
        final String id = (String) user.account.get("id");
        final String bill = "{\"displayName\":\"%s\",\"startingTimestamp\":1900000000000,\"baseAmount\":{\"currencyCode\":\"USD\",\"amount\":50.0},"
                + "\"amountVaries\":false,\"recurranceSchedules\":[{\"intervalType\":\"MONTHLY\",\"dayInInterval\":15}],\"billRecipient\":"
                + "{\"encryptedPayToName\":\"Power Co\",\"billerPhoneNumber\":{\"encryptedPhoneNumber\":\"5551234567\",\"type\":\"BUSINESS\"},"
                + "\"recipientAddress\":{\"address1\":\"10 Main\",\"city\":\"Fort Collins\",\"state\":\"CO\",\"zipCode\":\"80525\"},\"accountNumber\":\"12345\"}}";
        final String card = "{\"displayName\":\"%s\",\"encryptedAccountHolderName\":\"Csr Tester\",\"encryptedCardNumber\":\"%s\",\"encryptedCVV\":\"123\","
                + "\"expMonth\":12,\"expYear\":2030,\"type\":\"CREDIT_CARD\",\"cardType\":\"VISA\",\"orderOfUse\":0,\"billingAddress\":"
                + "{\"address1\":\"1 Main\",\"city\":\"Fort Collins\",\"state\":\"CO\",\"zipCode\":\"80525\"}}";
        // Creates two bills and two households, then two cards, so each CSR list must return
        // exactly these pairs.
        for (final String name : Arrays.asList("One", "Two")) {
            assertEquals(200, user.post("/bills", String.format(bill, name)).getStatus());
            assertEquals(200, user.post("/groups/households", "{\"displayName\":\"Home" + name + "\"}").getStatus());
        }
        assertEquals(200, user.post("/instruments/card", String.format(card, "visa", "4111111111111111")).getStatus());
        assertEquals(200, user.post("/instruments/card", String.format(card, "other", "5454545454545454")).getStatus());

        // CSR calls go through RestServer without a user session. An account is found by phone, by
        // first name or by id.
        assertEquals(Arrays.asList(id), values(csr("/csr/postAccount/" + user.phone), "id"));
        assertEquals(Arrays.asList(id), values(csr("/csr/postAccount/" + first), "id"));
        assertEquals(Arrays.asList(id), values(csr("/csr/postAccountById/" + id), "id"));
        assertEquals(new HashSet<>(Arrays.asList("One", "Two")), new HashSet<>(values(csr("/csr/postBillsById/" + id), "displayName")));
        assertEquals(new HashSet<>(Arrays.asList("visa", "other")), new HashSet<>(values(csr("/csr/postInstrumentsById/" + id), "displayName")));
        assertEquals(new HashSet<>(Arrays.asList("HomeOne", "HomeTwo")), new HashSet<>(values(csr("/csr/postHouseholdsById/" + id), "displayName")));
        // The test checks only the entry keyed in getAccountInfo, expecting 1.
        assertEquals(1, RestServer.request("/csr/getAccount/" + first).get(Map.class).get("in getAccountInfo"));
        assertEquals(204, RestServer.post("/csr/postInfo/name/" + first + "%20Tester", "").getStatus());
        // Unknown ids answer 204 or an empty body rather than an error status.
        assertEquals("unknown id", 204, RestServer.post("/csr/postAccountById/" + UUID.randomUUID(), "").getStatus());
        assertEquals("no instruments", "", RestServer.post("/csr/postInstrumentsById/" + UUID.randomUUID(), "").readEntity(String.class));
    }

    @Test
    public void helloSetsAndEchoesOneSharedMessage() throws Exception {
        // One message is shared across the hello endpoints. A form POST sets it from the query and
        // get echoes it; getplain echoes the message it is given. A text POST sets it, and an
        // empty message leaves three in place.
        assertEquals("Set Message to one", RestServer.request("/hellodotcom?message=one").post(Entity.form(new javax.ws.rs.core.Form())).readEntity(String.class));
        assertEquals("Hello World - one", RestServer.request("/hellodotcom/get").get(Map.class).get("_urlencoded_form_string"));
        assertEquals("Hello World - two", RestServer.request("/hellodotcom/getplain?message=two").get(String.class));
        assertEquals("Set Message to three", RestServer.request("/hellodotcom").post(Entity.entity("three", MediaType.TEXT_PLAIN)).readEntity(String.class));
        assertEquals("an empty message keeps the last", "Hello World - three", RestServer.request("/hellodotcom/getplain?message=").get(String.class));
    }

    @Test
    public void theDocsPageShowsTheSwaggerUiOnThisServersApi() throws Exception {
        // The docs page loads swagger-ui.js and points it at /swagger.json. Its script, library
        // and stylesheet are served from the server's root paths.
        final String page = RestServer.request("/docs/").accept(MediaType.TEXT_HTML).get(String.class);
        assertTrue(page.contains("swagger-ui.js") && page.contains("url: \"/swagger.json\""));
        assertEquals(200, RestServer.request("/docs/swagger-ui.js").get().getStatus());
        assertEquals(200, RestServer.request("/lib/jquery-1.8.0.min.js").get().getStatus());
        assertEquals(200, RestServer.request("/css/screen.css").get().getStatus());
    }

    private static PublicBillerDbObject biller(final String name, final String alias, final int popularity) {
        // Builds an unsaved biller, which the caller saves inside its own transaction.
        final PublicBillerDbObject biller = new PublicBillerDbObject();
        biller.setName(name);
        biller.setAlias(alias);
        biller.setPopularity(popularity);
        return biller;
    }

    private static List<?> zips(final User user, final String prefix) {
        // Each entry of the returned cityStates list carries zip, city and state.
        return (List<?>) user.getMap("/search/zip/" + prefix).get("cityStates");
    }

    private static List<?> csr(final String path) {
        // CSR calls are POSTs with an empty body, sent without a session, and read back as a JSON
        // list.
        return RestServer.post(path, "").readEntity(List.class);
    }
}
