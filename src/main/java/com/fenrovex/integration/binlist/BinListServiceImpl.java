/*
 * Looks up card metadata by appending the given digits to a public JSON endpoint and reading the
 * body of a 2xx reply. The reply's card type and brand are mapped through the Instrument enums. A
 * non-2xx status or an IOException yields an empty MetaData instead of an exception.
 */
package com.fenrovex.integration.binlist;

import com.fenrovex.domain.common.Instrument;
import com.fenrovex.utils.ObjectMapperUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class BinListServiceImpl implements BinListService {
    private static final String END_POINT = "https://www.binlist.net/json/";

    @Override
    public Instrument.MetaData getCardType(final String first6Digits) {
        try {
            // The digits are appended as given to form the last path segment; for example, 411111
            // is appended as it stands.
            final URL urlToHit = new URL(END_POINT + first6Digits);
            final HttpURLConnection connection = (HttpURLConnection) urlToHit.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            final BinListResponse response = handleResponse(connection);
            if (response != null) {
                return new Instrument.MetaData(Instrument.Type.fromBinList(response.getCardType()),
                        Instrument.CardType.fromBinList(response.getBrand()));
            } else {
                return new Instrument.MetaData();
            }
        } catch (IOException e) {
            // there was a problem accessing binlist, so return an empty response
            e.printStackTrace();
        }
        // Reached only from the IOException path, which also covers a failure inside
        // getResponseCode.
        return new Instrument.MetaData();
    }

    private BinListResponse handleResponse(final HttpURLConnection con) throws IOException {
        final int responseCode = con.getResponseCode();
        // Accepts 200 through 299 only. Any other status returns null, and the caller then falls
        // back to empty metadata.
        if ((responseCode > 199) && (responseCode < 300)) {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()))) {

                final StringBuilder builder = new StringBuilder();
                String line;

                while ((line = br.readLine()) != null) {
                    // Lines are rejoined with newlines so the parser sees the whole body.
                    builder.append(line + "\n");
                }

                System.out.println(builder.toString());

                // Jackson parse errors are IOExceptions, so a malformed body also ends in the
                // caller's empty result.
                final BinListResponse responseObj =
                        ObjectMapperUtil.OBJECT_MAPPER.readValue(builder.toString(), BinListResponse.class);
                return responseObj;

            } catch (Exception e) {
                throw e;
            }
        }
        return null;
    }
}
