/*
 * Tests the product group with the shared crud helper, then checks error handling across the
 * client's single-item writes and actions. The second test builds a CloudApiClient on a Ktor
 * MockEngine that answers every request with 404 and turns on ignoreMissingResources. It then runs
 * a long list of calls against that client. Each call is a suspend lambda with the client as
 * receiver, so one loop can invoke them all and require the same exception type and message from
 * every one.
 */
package cloud.cysatec.client

import cloud.cysatec.client.models.ApiClientException
import cloud.cysatec.model.*
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.MockEngineConfig
import io.ktor.client.engine.mock.respond
import io.ktor.http.HttpStatusCode
import java.util.UUID
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking

class ApiGroupsTest {

    @Test
    fun products() = withStandIn {
        client.products.run {
            // Products get all eight crud operations, and the first id is reused for stocks and
            // tags.
            val ids = crud(::Product, ::addProducts, { s, r -> getProducts { size = s; revision = r } }, ::getProduct,
                ::updateProducts, ::deleteProducts, ::updateProduct, ::deleteProduct)
            // Stocks are seeded, then read with size 5, which fits the single entry.
            raw("products/${ids[0]}/stocks", """[{"id": "s1"}]""")
            assertEquals(1, getProductStocks(ids[0]) { size = 5 }!!.results.size)
            // The tag link is seeded as an empty object so removeTagFromProduct has a record to
            // act on; afterwards raw shows that record carrying the deleted flag.
            raw("products/${ids[0]}/tags/t1", "{}")
            removeTagFromProduct(ids[0], "t1")
            assertTrue(raw("products/${ids[0]}/tags/t1").contains("\"deleted\":true"))
        }
    }

    /**
     * runBlocking lets this plain test function call the client's suspend methods.
     */
    @Test
    fun `every single-item write and action throws when a 404 passes the validator`() = runBlocking {
        // ClientConfig is typed on the base engine config, so the block casts to MockEngineConfig
        // to reach addHandler. The one handler answers every request with status 404 and the body
        // missing, whatever the path or method.
        val config = CloudApiClient.ClientConfig<HttpClientEngineConfig>(MockEngine) {
            engine { (this as MockEngineConfig).addHandler { respond("missing", HttpStatusCode.NotFound) } }
        }
        // ignoreMissingResources is set to true, yet every call below must still fail. Because the
        // client is a Closeable, use closes it when the block ends, even if an assertion throws.
        // Each entry is typed as a suspend lambda on CloudApiClient, so calls with different
        // argument lists fit one list; every id is x because no response can succeed.
        CloudApiClient("http://127.0.0.1", UUID.randomUUID(), "user", "secret", config, ignoreMissingResources = true).use { client ->
            val calls: List<suspend CloudApiClient.() -> Unit> = listOf(
                { accounts.updateAccount("x", Account()) },
                { accounts.deleteAccount("x") },
                { additionalReceiptInfoTypes.updateAdditionalReceiptInfoType("x", AdditionalReceiptInfoType()) },
                { additionalReceiptInfoTypes.deleteAdditionalReceiptInfoType("x") },
                { assortments.updateAssortment("x", Assortment()) },
                { assortments.deleteAssortment("x") },
                { cashierRoles.updateCashierRole("x", CashierRole()) },
                { cashierRoles.deleteCashierRole("x") },
                { cashiers.updateCashier("x", Cashier()) },
                { cashiers.deleteCashier("x") },
                { commodityGroups.updateCommodityGroup("x", CommodityGroup()) },
                { commodityGroups.deleteCommodityGroup("x") },
                { contraAccounts.updateContraAccount("x", ContraAccount()) },
                { contraAccounts.deleteContraAccount("x") },
                { costCenters.updateCostCenter("x", CostCenter()) },
                { costCenters.deleteCostCenter("x") },
                { customerDisplayConfigurations.deleteCustomerDisplayConfiguration("x") },
                { customerGroups.updateCustomerGroup("x", CustomerGroup()) },
                { customerGroups.deleteCustomerGroup("x") },
                { customerOrders.updateCustomerOrder("x", CustomerOrder()) },
                { customerOrders.deleteCustomerOrder("x") },
                { customers.updateCustomer("x", Customer()) },
                { customers.deleteCustomer("x") },
                { deliveryNotes.bookDeliveryNote("x") },
                { deliveryNotes.finalizeDeliveryNote("x") },
                { deviceConfigurationVariables.deleteDeviceConfigurationVariable("x") },
                { discountConfigurations.updateDiscountConfigurationDiscountLevel("x", "x", DiscountLevel()) },
                { discountConfigurations.deleteDiscountConfigurationDiscountLevel("x", "x") },
                { discountConfigurations.updateDiscountConfiguration("x", DiscountConfiguration()) },
                { dispatchNotifications.bookDispatchNotification("x") },
                { dispatchNotifications.updateDispatchNotification("x", DispatchNotification()) },
                { dispatchNotifications.deleteDispatchNotification("x") },
                { dispatchNotifications.updateDispatchNotificationItem("x", "x", DispatchNotificationItem()) },
                { dispatchNotifications.deleteDispatchNotificationItem("x", "x") },
                { externalForm.updateExternalForm("x", ExternalForm()) },
                { externalForm.deleteExternalForm("x") },
                { externalSystemCalls.updateExternalSystemCall("x", ExternalSystemCall()) },
                { externalSystemCalls.deleteExternalSystemCall("x") },
                { fiscalUnits.updateFiscalUnit("x", FiscalUnit()) },
                { images.updateImage("x", Image()) },
                { images.deleteImage("x") },
                { inventories.bookInventoryList("x", "x") },
                { inventories.updateInventory("x", Inventory()) },
                { inventories.deleteInventory("x") },
                { inventories.updateInventoryListItem("x", "x", "x", InventoryListItem()) },
                { inventories.deleteInventoryListItem("x", "x", "x") },
                { inventories.updateInventoryList("x", "x", InventoryList()) },
                { itemSequences.updateItemSequence("x", ItemSequence()) },
                { itemSequences.deleteItemSequence("x") },
                { languages.updateLanguage("x", Language()) },
                { languages.deleteLanguage("x") },
                { loyaltyCards.updateLoyaltyCard("x", LoyaltyCard()) },
                { loyaltyCards.deleteLoyaltyCard("x") },
                { orderPortalSuppliers.updateOrderPortalSupplier("x", OrderPortalSupplier()) },
                { orderPortalSuppliers.deleteOrderPortalSupplier("x") },
                { organizationalUnits.updateOrganizationalUnit("x", OrganizationalUnit()) },
                { organizationalUnits.deleteOrganizationalUnit("x") },
                { organizationalUnits.updateOrganizationalUnitDayRating("x", "x", DayRating()) },
                { organizationalUnits.deleteOrganizationalUnitDayRating("x", "x") },
                { paymentMethodCategories.updatePaymentMethodCategory("x", PaymentMethodCategory()) },
                { paymentMethodCategories.deletePaymentMethodCategory("x") },
                { paymentMethods.updatePaymentMethod("x", PaymentMethod()) },
                { paymentMethods.deletePaymentMethod("x") },
                { pointsOfSale.updatePointOfSale("x", Pos()) },
                { posButtonLayouts.updatePosButtonLayout("x", PosButtonLayout()) },
                { posButtonLayouts.deletePosButtonLayout("x") },
                { posPageLayoutConfigurations.updatePosPageLayoutConfiguration("x", PosPageLayoutConfiguration()) },
                { posPageLayoutConfigurations.deletePosPageLayoutConfiguration("x") },
                { posProfiles.updatePosProfile("x", PosProfile()) },
                { posProfiles.deletePosProfile("x") },
                { priceRules.updatePriceRule("x", PriceRule()) },
                { priceRules.deletePriceRule("x") },
                { products.updateProduct("x", Product()) },
                { products.deleteProduct("x") },
                { products.removeTagFromProduct("x", "x") },
                { promotions.updatePromotion("x", Promotion()) },
                { promotions.deletePromotion("x") },
                { receiptLayoutConfigurations.updateReceiptLayoutConfiguration("x", ReceiptLayoutConfiguration()) },
                { receiptLayoutConfigurations.deleteReceiptLayoutConfiguration("x") },
                { rentals.bookRental("x") },
                { rentals.finalizeRental("x") },
                { rentals.updateRental("x", Rental()) },
                { reportFiles.updateReportFile("x", ReportFile()) },
                { reportFiles.deleteReportFile("x") },
                { revenueAccounts.updateRevenueAccount("x", RevenueAccount()) },
                { revenueAccounts.deleteRevenueAccount("x") },
                { scoConfigurations.updateScoConfiguration("x", ScoConfiguration()) },
                { scoConfigurations.deleteScoConfiguration("x") },
                { stockAdjustments.bookStockAdjustment("x") },
                { stockAdjustments.updateStockAdjustment("x", StockAdjustment()) },
                { stockAdjustments.updateStockAdjustmentItem("x", "x", StockAdjustmentItem()) },
                { stockAdjustments.deleteStockAdjustmentItem("x", "x") },
                { stockOrders.bookStockOrder("x") },
                { stockOrders.updateStockOrderItem("x", "x", StockOrderItem()) },
                { stockOrders.deleteStockOrderItem("x", "x") },
                { stockOrders.finalizeStockOrder("x") },
                { stockOrders.updateStockOrder("x", StockOrder()) },
                { stockReceipts.bookStockReceipt("x") },
                { stockReceipts.deleteStockReceiptItem("x", "x") },
                { stockReceipts.updateStockReceipt("x", StockReceipt()) },
                { stockReceipts.updateStockReceiptItem("x", "x", StockReceiptItem()) },
                { storeOrders.updateStoreOrderItem("x", "x", StoreOrderItem()) },
                { storeOrders.deleteStoreOrderItem("x", "x") },
                { storeOrders.updateStoreOrder("x", StoreOrder()) },
                { storeOrders.orderStoreOrder("x") },
                { tags.updateTag("x", Tag()) },
                { tags.deleteTag("x") },
                { ticketing.cancelAttendance("x") },
                { ticketing.updateEvent("x", Event()) },
                { ticketing.deleteEvent("x") },
                { ticketing.deleteTicketDefinition("x") },
                { ticketing.unlockTicket("x") },
                { ticketing.updateTicket("x") },
                { ticketing.lockTicket("x") },
                { userRoles.updateUserRole("x", UserRole()) },
                { userRoles.deleteUserRole("x") },
                { users.updateUser("x", User()) },
                { users.deleteUser("x") },
                { voucherConfigurations.updateVoucherConfiguration("x", VoucherConfiguration()) },
                { voucherConfigurations.deleteVoucherConfiguration("x") },
                { vouchers.updateVoucher("x", Voucher()) },
                { vouchers.deleteVoucher("x") },
                { vouchers.updateVoucherVoucherTransaction("x", "x", VoucherTransaction()) },
                { vouchers.voidVoucherVoucherTransaction("x", "x") },
            )
            // The calls run one at a time. The first call that returns normally, throws another
            // type or gives another message stops the test, so each listed call must turn the 404
            // into ApiClientException with exactly this text.
            for (call in calls) {
                assertEquals("Api returned 404", assertFailsWith<ApiClientException> { client.call() }.message)
            }
        }
    }
}
