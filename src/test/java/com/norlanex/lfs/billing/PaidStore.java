/*
 * Extends StandInBillingService so a test can make it own purchases and answer the purchase screen
 * as paid. Each instance generates a 1024-bit RSA key pair. publicKey gives the Base64 X.509
 * encoding of the public half, and sign gives a Base64 SHA1withRSA signature over the UTF-8 bytes
 * of the data. own appends to two parallel lists, which getPurchases returns in place of the base
 * class's empty ones, and consumePurchase removes a pair by purchase token. paid builds the OK
 * result of the purchase screen, with a signature over the given JSON.
 */
package com.norlanex.lfs.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.StandInBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;

/**
 * For tests only: the billing stand-in as if it had been paid. It signs with a key pair of its own,
 * whose public key a test may hand to an IabHelper, and owns the purchases the test gives it.
 */
class PaidStore extends StandInBillingService
{
    private final KeyPair keys;
    /**
     * owned and signatures are parallel: index i of each belongs to the same purchase, and own and
     * consumePurchase always change both together.
     */
    private final ArrayList<String> owned = new ArrayList<String>();
    private final ArrayList<String> signatures = new ArrayList<String>();

    PaidStore(Context context) throws Exception
    {
        super(context);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // Every construction generates a new pair, so one store's signatures never verify under
        // another store's key.
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    static String purchase(String sku, String token)
    {
        // For example, purchase("coins_100", "t1") gives orderId order-t1, productId coins_100 and
        // purchaseToken t1. The values are inserted without escaping, so they must not contain
        // quotes.
        return "{\"orderId\":\"order-" + token + "\",\"packageName\":\"com.norlanex.lfs\",\"productId\":\"" + sku
            + "\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}";
    }

    String publicKey()
    {
        // getEncoded gives the X.509 SubjectPublicKeyInfo bytes, and NO_WRAP keeps the Base64 on a
        // single line.
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    String sign(String data) throws Exception
    {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    void own(String purchase, String signature)
    {
        owned.add(purchase);
        signatures.add(signature);
    }

    /**
     * What the purchase screen gives back once the purchase is paid.
     */
    Intent paid(String purchase) throws Exception
    {
        // RESPONSE_CODE 0 is the OK code that the base class also uses.
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase)
            .putExtra("INAPP_DATA_SIGNATURE", sign(purchase));
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
        // The base bundle supplies RESPONSE_CODE 0 and an empty INAPP_PURCHASE_ITEM_LIST, which
        // stays empty. The lists are copied, so changes by a caller don't reach the store.
        Bundle bundle = super.getPurchases(apiVersion, packageName, type, continuationToken);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(signatures));
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
    {
        for (int i = 0; i < owned.size(); i++)
        {
            // The closing quote is part of the pattern, so token t1 matches t1 but not t10. Only
            // the first match is removed.
            if (owned.get(i).contains("\"purchaseToken\":\"" + purchaseToken + "\""))
            {
                owned.remove(i);
                signatures.remove(i);
                return 0;
            }
        }
        // With no matching token, the base class answers 8, item not owned.
        return super.consumePurchase(apiVersion, packageName, purchaseToken);
    }
}
