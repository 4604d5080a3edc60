/*
 * Drives the iap, checkUnopenedOrders and finishOrder commands against the billing client, first
 * unpaid and then marked paid through PaidStore. Every receipt native wants checked appears as a
 * receiptCheck request sent to the game.
 */
package com.lorretec.lhs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.PaidStore;

import org.junit.After;
import org.junit.Test;

import java.util.Collections;

/** Buying through the store, unpaid, and paid by test code. */
public class BillingTest extends GameSide {
    /**
     * A purchase order with id o-1, infullType 1 and goods id gold1.
     */
    private static final String IAP = "{orderId:'o-1',serverExtra:{},orderInfo:{infullType:1,goodsId:'gold1'}}";

    /**
     * PaidStore's state is static, so it is reset after each test to keep it from leaking into the
     * next one.
     */
    @After
    public void unpaid() {
        PaidStore.set(false);
    }

    @Test
    public void unpaidPurchaseIsCancelledAndNothingIsOwned() {
        assertEquals(json("{ret:2}"), call("iap", IAP));
        // The product id is the package name joined to the goodsId by a dot, which gives
        // com.lorretec.lhs.gold1.
        assertTrue(logs("SDKBase").contains("{\"productId\":\"com.lorretec.lhs.gold1\",\"type\":\"inapp\"}"));
        assertNull(call("checkUnopenedOrders", "{}"));
        assertEquals(Collections.emptyList(), requests("receiptCheck"));
    }

    @Test
    public void paidPurchaseIsCheckedUntilItsOrderIsFinished() {
        PaidStore.set(true);
        assertEquals(json("{ret:0}"), call("iap", IAP));
        // The order id, the sku, the infullType and the purchase token all appear in the receipt
        // sent for checking.
        JSONObject receipt = requests("receiptCheck").get(0);
        assertEquals("o-1", receipt.getString("centerOrderId"));
        assertEquals("com.lorretec.lhs.gold1", receipt.getString("skus"));
        assertEquals(1, receipt.getIntValue("type"));
        String token = receipt.getString("token");
        assertTrue(receipt.getString("data").contains(token));

        // While a purchase has not been consumed, each check resends the identical receipt.
        assertNull(call("checkUnopenedOrders", "{}"));
        assertEquals(receipt, requests("receiptCheck").get(1));
        assertNull(call("finishOrder", "{token:'" + token + "'}"));
        // Consumption completes on a later looper turn, so the looper is idled before the
        // completion log is read.
        idleFor(0);
        assertTrue(logs("SDKBase").contains(token + " 消耗完成"));
        call("checkUnopenedOrders", "{}");
        // Once consumed, the purchase is not resent, so the count stays at the two receipts from
        // before.
        assertEquals(2, requests("receiptCheck").size());
    }
}
