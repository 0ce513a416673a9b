package cloud.cysatec.client

import cloud.cysatec.model.Account
import cloud.cysatec.model.AdditionalReceiptInfoType
import cloud.cysatec.model.Assortment
import cloud.cysatec.model.Attendance
import cloud.cysatec.model.Cashier
import cloud.cysatec.model.CashierRole
import cloud.cysatec.model.CashierVerificationRequirement
import cloud.cysatec.model.CommodityGroup
import cloud.cysatec.model.ContraAccount
import cloud.cysatec.model.CostCenter
import cloud.cysatec.model.Coupon
import cloud.cysatec.model.Currency
import cloud.cysatec.model.Customer
import cloud.cysatec.model.CustomerDisplayConfiguration
import cloud.cysatec.model.CustomerGroup
import cloud.cysatec.model.CustomerOrder
import cloud.cysatec.model.DataExchangeConfiguration
import cloud.cysatec.model.DeliveryNote
import cloud.cysatec.model.DeviceConfigurationVariable
import cloud.cysatec.model.DiscountConfiguration
import cloud.cysatec.model.DiscountLevel
import cloud.cysatec.model.DispatchNotification
import cloud.cysatec.model.EconomicZone
import cloud.cysatec.model.EntryGate
import cloud.cysatec.model.Event
import cloud.cysatec.model.ExternalForm
import cloud.cysatec.model.ExternalSystemCall
import cloud.cysatec.model.FiscalUnit
import cloud.cysatec.model.Image
import cloud.cysatec.model.InfoText
import cloud.cysatec.model.Inventory
import cloud.cysatec.model.ItemSequence
import cloud.cysatec.model.Language
import cloud.cysatec.model.LoyaltyCard
import cloud.cysatec.model.NumberRangeConfiguration
import cloud.cysatec.model.OrderPortalSupplier
import cloud.cysatec.model.OrganizationalUnit
import cloud.cysatec.model.PaymentMethod
import cloud.cysatec.model.PaymentMethodCategory
import cloud.cysatec.model.Pos
import cloud.cysatec.model.PosButtonLayout
import cloud.cysatec.model.PosPageLayoutConfiguration
import cloud.cysatec.model.PosProfile
import cloud.cysatec.model.Price
import cloud.cysatec.model.PriceGroup
import cloud.cysatec.model.PriceRule
import cloud.cysatec.model.Product
import cloud.cysatec.model.ProductionType
import cloud.cysatec.model.Promotion
import cloud.cysatec.model.Receipt
import cloud.cysatec.model.ReceiptLayoutConfiguration
import cloud.cysatec.model.Rental
import cloud.cysatec.model.ReportFile
import cloud.cysatec.model.RevenueAccount
import cloud.cysatec.model.SalesTax
import cloud.cysatec.model.ScoConfiguration
import cloud.cysatec.model.Sector
import cloud.cysatec.model.SpecialPriceConfiguration
import cloud.cysatec.model.StockAdjustment
import cloud.cysatec.model.StockOrder
import cloud.cysatec.model.StockReceipt
import cloud.cysatec.model.StoreOrder
import cloud.cysatec.model.Supplier
import cloud.cysatec.model.Tag
import cloud.cysatec.model.TicketDefinition
import cloud.cysatec.model.TimeTrackingEntity
import cloud.cysatec.model.TimeTrackingEntry
import cloud.cysatec.model.User
import cloud.cysatec.model.UserRole
import cloud.cysatec.model.Voucher
import cloud.cysatec.model.VoucherConfiguration
import cloud.cysatec.model.VoucherTransaction
import cloud.cysatec.model.WithRevision
import kotlin.reflect.KClass
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.flow.toList

class GetAllTest {

    /** Each kind getAll serves, with the collection its branch must list. */
    private val kinds = listOf<Pair<KClass<out WithRevision>, String>>(
        Account::class to "accounts",
        AdditionalReceiptInfoType::class to "additionalReceiptInfoTypes",
        Assortment::class to "assortments",
        Attendance::class to "attendances",
        EntryGate::class to "entryGates",
        Event::class to "events",
        TicketDefinition::class to "ticketDefinitions",
        CashierRole::class to "cashierRoles",
        Cashier::class to "cashiers",
        CashierVerificationRequirement::class to "cashierVerificationRequirements",
        CommodityGroup::class to "commodityGroups",
        ContraAccount::class to "contraAccounts",
        CostCenter::class to "costCenters",
        Coupon::class to "coupons",
        Currency::class to "currencies",
        CustomerDisplayConfiguration::class to "customerDisplayConfigurations",
        CustomerGroup::class to "customerGroups",
        CustomerOrder::class to "customerOrders",
        Customer::class to "customers",
        DataExchangeConfiguration::class to "dataExchangeConfigurations",
        DeliveryNote::class to "deliveryNotes",
        DeviceConfigurationVariable::class to "deviceConfigurationVariables",
        DiscountConfiguration::class to "discountConfigurations",
        DiscountLevel::class to "discountLevels",
        DispatchNotification::class to "dispatchNotifications",
        EconomicZone::class to "economicZones",
        ExternalForm::class to "externalForms",
        ExternalSystemCall::class to "externalSystemCalls",
        FiscalUnit::class to "fiscalUnits",
        Image::class to "images",
        InfoText::class to "infoTexts",
        Inventory::class to "inventories",
        ItemSequence::class to "itemSequences",
        Language::class to "languages",
        LoyaltyCard::class to "loyaltyCards",
        NumberRangeConfiguration::class to "numberRangeConfigurations",
        OrderPortalSupplier::class to "orderPortalSuppliers",
        OrganizationalUnit::class to "organizationalUnits",
        PaymentMethodCategory::class to "paymentMethodCategories",
        PaymentMethod::class to "paymentMethods",
        PosButtonLayout::class to "posButtonLayouts",
        PosPageLayoutConfiguration::class to "posPageLayoutConfigurations",
        PosProfile::class to "posProfiles",
        Pos::class to "pointsOfSale",
        PriceGroup::class to "priceGroups",
        PriceRule::class to "priceRules",
        Price::class to "prices",
        Product::class to "products",
        ProductionType::class to "productionTypes",
        Promotion::class to "promotions",
        ReceiptLayoutConfiguration::class to "receiptLayoutConfigurations",
        Receipt::class to "receipts",
        Rental::class to "rentals",
        ReportFile::class to "reportFiles",
        RevenueAccount::class to "revenueAccounts",
        SalesTax::class to "salesTaxes",
        ScoConfiguration::class to "scoConfigurations",
        Sector::class to "sectors",
        SpecialPriceConfiguration::class to "specialPriceConfigurations",
        StockAdjustment::class to "stockAdjustments",
        StockOrder::class to "stockOrders",
        StockReceipt::class to "stockReceipts",
        StoreOrder::class to "storeOrders",
        Supplier::class to "suppliers",
        Tag::class to "tags",
        TimeTrackingEntity::class to "timeTrackingEntities",
        TimeTrackingEntry::class to "timeTrackingEntries",
        UserRole::class to "userRoles",
        User::class to "users",
        VoucherConfiguration::class to "voucherConfigurations",
        Voucher::class to "vouchers",
        VoucherTransaction::class to "voucherTransactions"
    )

    /** The kinds whose list call is not sent includeDeleted. */
    private val withoutIncludeDeleted = setOf(Coupon::class, Receipt::class, VoucherTransaction::class)

    @Test
    fun `getAll pages every kind by revision through retry and forwards includeDeleted`() = withStandIn {
        for ((kind, path) in kinds) {
            // Twelve items: more than the stand-in's page of ten; the last is then marked deleted.
            raw(path, (1..12).joinToString(",", "[", "]") { """{"id": "$path-$it"}""" })
            // Posting to the item path merges deleted=true into the twelfth item and gives it the
            // newest revision, so it stays last by revision and the visible list is the first
            // eleven.
            raw("$path/$path-12", """{"deleted": true}""")
            // kinds holds KClass<out WithRevision>, but getAll is called with
            // KClass<WithRevision>; the compiler cannot check that cast, hence the suppression.
            @Suppress("UNCHECKED_CAST")
            suspend fun fetch(includeDeleted: Boolean): Pair<List<WithRevision>, Int> {
                // The wrapper runs block exactly once per call and counts the calls, so pages
                // counts requests without retrying any.
                var pages = 0
                val items = client.getAll(kind as KClass<WithRevision>, { block -> pages++; block() }, includeDeleted).toList()
                return items to pages
            }
            // all asks for deleted items too; visible asks without them, and its page count is not
            // checked.
            val (all, pages) = fetch(includeDeleted = true)
            val (visible, _) = fetch(includeDeleted = false)
            val expected = (1..12).map { "$path-$it" }
            assertEquals(if (kind in withoutIncludeDeleted) expected.dropLast(1) else expected, all.map { it.id() }, "$kind")
            // Items must arrive in ascending revision order, the order in which revision paging
            // hands them out.
            assertEquals(all.map { it.revision!! }.sorted(), all.map { it.revision }, "$kind")
            assertEquals(2, pages, "$kind")
            // Without includeDeleted, every kind loses the deleted twelfth item.
            assertEquals(expected.dropLast(1), visible.map { it.id() }, "$kind")
        }
    }

    @Test
    fun `getAll refuses a kind it does not list`() = withStandIn {
        // The flow is never collected here, so the refusal must come from the getAll call itself,
        // as an IllegalStateException.
        val e = assertFailsWith<IllegalStateException> { client.getAll(UnlistedKind::class, { it() }, false) }
        // The message names the kind through its KClass string form, the same text the test
        // builds.
        assertEquals("${UnlistedKind::class} is not supported", e.message)
    }

    /**
     * Implements WithRevision and nothing more, so it is a kind that appears in no branch of
     * getAll.
     */
    private class UnlistedKind(override val revision: Long? = null) : WithRevision

    /** The models are data classes, printed as Kind(id=…, revision=…). */
    private fun WithRevision.id() = toString().substringAfter("id=").substringBefore(",")
}
