/*
 * Turns a PrirotorCustomer plus session values into a flat list of name-value pairs for an HTTP
 * form post. The static buildRequest copies customer fields under fixed keys, then appends the
 * mSocietate, mCodAgent, mCentruCost and mCodTeritoriu arguments. Coordinates come last and only
 * when both are present.
 */
package com.prirotor.api.model.geocoding;

import com.prirotor.api.util.StringChecks;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GeocodingService
{
    /**
     * prirotorCustomer must not be null, since a getter is called on it for each customer field;
     * string values, null ones included, go into the pairs unchanged.
     */
    public static List<NameValuePair> buildRequest(PrirotorCustomer prirotorCustomer,
            String mLat,
            String mLon,
            int mSocietate,
            String mCodAgent,
            String mCentruCost,
            String mCodTeritoriu)
    {
        List<NameValuePair> dataToPost = new ArrayList<NameValuePair>();
        dataToPost.add(new BasicNameValuePair("numeClient", prirotorCustomer.getCustomerName()));
        dataToPost.add(new BasicNameValuePair("categorieTert", prirotorCustomer.getCustomerCategory()));
        // codClient comes from getCodIntern, and the interval keys come from the deliveryInterval
        // getters, not the interval_livrare ones.
        dataToPost.add(new BasicNameValuePair("codClient", prirotorCustomer.getCodIntern()));
        dataToPost.add(new BasicNameValuePair("codFiscal", prirotorCustomer.getCodFiscal()));
        dataToPost.add(new BasicNameValuePair("nrRegComert", prirotorCustomer.getNumarRegistruComert()));
        dataToPost.add(new BasicNameValuePair("persoanaContact", prirotorCustomer.getPersoanaContact()));
        dataToPost.add(new BasicNameValuePair("adresa", prirotorCustomer.getCustomerAddress()));
        dataToPost.add(new BasicNameValuePair("adresaLivrare", prirotorCustomer.getDeliveryAddress()));
        dataToPost.add(new BasicNameValuePair("intervalLivrare1Start", prirotorCustomer.getDeliveryInterval1Start()));
        dataToPost.add(new BasicNameValuePair("intervalLivrare1Stop", prirotorCustomer.getDeliveryInterval1Stop()));
        dataToPost.add(new BasicNameValuePair("intervalLivrare2Start", prirotorCustomer.getDeliveryInterval2Start()));
        dataToPost.add(new BasicNameValuePair("intervalLivrare2Stop", prirotorCustomer.getDeliveryInterval2Stop()));
        dataToPost.add(new BasicNameValuePair("mobil", prirotorCustomer.getCustomerMobile()));
        dataToPost.add(new BasicNameValuePair("email", prirotorCustomer.getCustomerEmail()));
        dataToPost.add(new BasicNameValuePair("telefon", prirotorCustomer.getCustomerPhone()));
        dataToPost.add(new BasicNameValuePair("fax", prirotorCustomer.getCustomerFax()));
        dataToPost.add(new BasicNameValuePair("observatii", prirotorCustomer.getObservatii()));
        // clientNou is "0" in PrirotorCustomer unless a caller sets it.
        dataToPost.add(new BasicNameValuePair("clientNou", prirotorCustomer.getClientNou()));
        // The int is sent as its decimal text, so 7 becomes "7".
        dataToPost.add(new BasicNameValuePair("societate", String.valueOf(mSocietate)));
        dataToPost.add(new BasicNameValuePair("codAgent", mCodAgent));
        dataToPost.add(new BasicNameValuePair("centruCost", mCentruCost));
        dataToPost.add(new BasicNameValuePair("codTeritoriu", mCodTeritoriu));
        // Both must pass hasText; a lat of "44.4" with an empty lon adds neither pair.
        if (StringChecks.hasText(mLat) && StringChecks.hasText(mLon))
        {
            dataToPost.add(new BasicNameValuePair("lat", mLat));
            dataToPost.add(new BasicNameValuePair("lon", mLon));
        }
        return dataToPost;
    }
}
