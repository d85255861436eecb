package com.obnefen.caps;

import com.obnefen.cloud.CloudUtils;

import java.net.URI;

public class UrlHacks {
    /**
     * Returns the full address for a url received from the remote side,
     * prefixing the server address when the url is relative.
     * 
     * @param removeUrl
     *            url as received from the remote side.
     * @return The absolute url of the REST resource on the server side.
     */
    public static String getProdCatAbsUrlFromRelUrl(String removeUrl) {
        String res;
        // URI.create throws on null or unparsable input. The size suffix starts with "&", so the
        // url is expected to already contain a query.
        if (URI.create(removeUrl).isAbsolute()) {
            // downloading images
            res = removeUrl + "&w=134&h=134&fmt=PNG";
        } else {
            res = CloudUtils.getCapsServer() + removeUrl + "&w=134&h=134&fmt=PNG";
        }
        return res;
    }

    /**
     * Return the Url to the image for this product.
     * 
     * @param productNumber
     *            product number of the product.
     * @return absolute url to the resource on the server side.
     */
    public static String getProductImageAbsURL(final String productNumber) {
        // Whitespace-only numbers pass this check and become empty after trim.
        if (productNumber == null || "".equals(productNumber)) {
            throw new IllegalArgumentException("productNumber is null or empty!");
        }

        // The trimmed number is inserted without URL encoding.
        String toReturn = CloudUtils.getCapsServer() + "imaging/imagestream?arg=" + productNumber.trim() + "&type=img&w=200&h=200&fmt=PNG";

        return toReturn;
    }
}
