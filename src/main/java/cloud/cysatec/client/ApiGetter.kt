/*
 * Exposes each cloud API group as a read-only extension property on CloudApiClient, so callers
 * write client.products or client.receipts instead of building API objects themselves. Every
 * getter hands internalGetApi the API's class literal together with a builder block. The block
 * unpacks apiData() into a client, an account id and a base URL, then passes them, with the id as
 * text, to that API's constructor. The properties keep no state of their own, so any reuse or
 * construction policy comes from internalGetApi and apiData.
 */
package cloud.cysatec.client

import cloud.cysatec.client.api.AccountsApi
import cloud.cysatec.client.api.AdditionalReceiptInfoTypesApi
import cloud.cysatec.client.api.AssortmentsApi
import cloud.cysatec.client.api.CashierRolesApi
import cloud.cysatec.client.api.CashierVerificationRequirementsApi
import cloud.cysatec.client.api.CashiersApi
import cloud.cysatec.client.api.CommodityGroupsApi
import cloud.cysatec.client.api.ContraAccountsApi
import cloud.cysatec.client.api.CostCentersApi
import cloud.cysatec.client.api.CouponsApi
import cloud.cysatec.client.api.CurrenciesApi
import cloud.cysatec.client.api.CustomerDisplayConfigurationsApi
import cloud.cysatec.client.api.CustomerGroupsApi
import cloud.cysatec.client.api.CustomerOrdersApi
import cloud.cysatec.client.api.CustomersApi
import cloud.cysatec.client.api.DataExchangeConfigurationsApi
import cloud.cysatec.client.api.DeliveryNotesApi
import cloud.cysatec.client.api.DeviceConfigurationVariablesApi
import cloud.cysatec.client.api.DiscountConfigurationsApi
import cloud.cysatec.client.api.DispatchNotificationsApi
import cloud.cysatec.client.api.EconomicZonesApi
import cloud.cysatec.client.api.ExternalFormApi
import cloud.cysatec.client.api.ExternalSystemCallsApi
import cloud.cysatec.client.api.FiscalUnitsApi
import cloud.cysatec.client.api.ImagesApi
import cloud.cysatec.client.api.InfoTextsApi
import cloud.cysatec.client.api.InventoriesApi
import cloud.cysatec.client.api.ItemSequencesApi
import cloud.cysatec.client.api.KoronaAccountApi
import cloud.cysatec.client.api.LanguagesApi
import cloud.cysatec.client.api.LoyaltyCardsApi
import cloud.cysatec.client.api.MessagesApi
import cloud.cysatec.client.api.NumberRangeConfigurationsApi
import cloud.cysatec.client.api.OrderPortalSuppliersApi
import cloud.cysatec.client.api.OrganizationalUnitsApi
import cloud.cysatec.client.api.PaymentMethodCategoriesApi
import cloud.cysatec.client.api.PaymentMethodsApi
import cloud.cysatec.client.api.PointsOfSaleApi
import cloud.cysatec.client.api.PosButtonLayoutsApi
import cloud.cysatec.client.api.PosPageLayoutConfigurationsApi
import cloud.cysatec.client.api.PosProfilesApi
import cloud.cysatec.client.api.PriceGroupsApi
import cloud.cysatec.client.api.PriceRulesApi
import cloud.cysatec.client.api.PricesApi
import cloud.cysatec.client.api.ProductionTypesApi
import cloud.cysatec.client.api.ProductsApi
import cloud.cysatec.client.api.PromotionsApi
import cloud.cysatec.client.api.ReceiptLayoutConfigurationsApi
import cloud.cysatec.client.api.ReceiptsApi
import cloud.cysatec.client.api.RentalsApi
import cloud.cysatec.client.api.ReportFilesApi
import cloud.cysatec.client.api.RevenueAccountsApi
import cloud.cysatec.client.api.SalesTaxesApi
import cloud.cysatec.client.api.ScoConfigurationsApi
import cloud.cysatec.client.api.SectorsApi
import cloud.cysatec.client.api.SpecialPriceConfigurationsApi
import cloud.cysatec.client.api.StatisticsApi
import cloud.cysatec.client.api.StockAdjustmentsApi
import cloud.cysatec.client.api.StockOrdersApi
import cloud.cysatec.client.api.StockReceiptsApi
import cloud.cysatec.client.api.StoreOrdersApi
import cloud.cysatec.client.api.SuppliersApi
import cloud.cysatec.client.api.TagsApi
import cloud.cysatec.client.api.TicketingApi
import cloud.cysatec.client.api.TimeTrackingApi
import cloud.cysatec.client.api.UserRolesApi
import cloud.cysatec.client.api.UsersApi
import cloud.cysatec.client.api.VoucherConfigurationsApi
import cloud.cysatec.client.api.VoucherTransactionsApi
import cloud.cysatec.client.api.VouchersApi

/**
 * Extension properties cannot have a backing field, so this getter runs on every read of accounts.
 * It stores nothing here and returns whatever internalGetApi yields for AccountsApi::class with
 * the builder block below; every other property in the file has the same shape.
 */
val CloudApiClient.accounts: AccountsApi
    get() = internalGetApi(AccountsApi::class) {
        // Destructuring binds by position, to component1, component2 and component3 of apiData()'s
        // result, not by name. Reordering these names, or the components where they are declared,
        // would silently send values to the wrong constructor parameters wherever their types
        // happen to line up.
        val (client, accountId, baseUrl) = apiData()
        // The arguments go in the order client, account id as text, base URL, and every builder
        // below uses that order. accountId is converted with toString, so the API object only ever
        // sees that textual form of the id.
        AccountsApi(client, accountId.toString(), baseUrl)
    }

/**
 * To add another API group, import its class and copy one of these blocks, changing the property
 * name, the class literal and the constructor call together. All three must name the same type.
 */
val CloudApiClient.additionalReceiptInfoTypes: AdditionalReceiptInfoTypesApi
    get() = internalGetApi(AdditionalReceiptInfoTypesApi::class) {
        // apiData() is called inside the block rather than once in the getter, so its values are
        // read at whatever moment internalGetApi runs the block.
        val (client, accountId, baseUrl) = apiData()
        AdditionalReceiptInfoTypesApi(client, accountId.toString(), baseUrl)
    }

/**
 * The declared type is the non-null AssortmentsApi, so the getter's result must already be that
 * type. The getter adds no null check, cast or fallback of its own.
 */
val CloudApiClient.assortments: AssortmentsApi
    get() = internalGetApi(AssortmentsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        AssortmentsApi(client, accountId.toString(), baseUrl)
    }

/**
 * Placement has no effect on behaviour. ticketing sits between assortments and cashierRoles, but
 * each top-level property is independent and callers reach it by name, not by order.
 */
val CloudApiClient.ticketing: TicketingApi
    get() = internalGetApi(TicketingApi::class) {
        val (client, accountId, baseUrl) = apiData()
        TicketingApi(client, accountId.toString(), baseUrl)
    }

/**
 * cashierRoles, cashiers and cashierVerificationRequirements have close names. When editing one of
 * them, check that its class literal and constructor name its own type and not a neighbour's.
 */
val CloudApiClient.cashierRoles: CashierRolesApi
    get() = internalGetApi(CashierRolesApi::class) {
        val (client, accountId, baseUrl) = apiData()
        CashierRolesApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.cashiers: CashiersApi
    get() = internalGetApi(CashiersApi::class) {
        val (client, accountId, baseUrl) = apiData()
        CashiersApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.cashierVerificationRequirements: CashierVerificationRequirementsApi
    get() = internalGetApi(CashierVerificationRequirementsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        CashierVerificationRequirementsApi(client, accountId.toString(), baseUrl)
    }

/**
 * Being an extension declared outside CloudApiClient, this getter cannot see the client's private
 * members. Whatever internalGetApi and apiData resolve to here must therefore be visible from this
 * package.
 */
val CloudApiClient.commodityGroups: CommodityGroupsApi
    get() = internalGetApi(CommodityGroupsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        CommodityGroupsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.contraAccounts: ContraAccountsApi
    get() = internalGetApi(ContraAccountsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        ContraAccountsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.costCenters: CostCentersApi
    get() = internalGetApi(CostCentersApi::class) {
        val (client, accountId, baseUrl) = apiData()
        CostCentersApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.coupons: CouponsApi
    get() = internalGetApi(CouponsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        CouponsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.currencies: CurrenciesApi
    get() = internalGetApi(CurrenciesApi::class) {
        val (client, accountId, baseUrl) = apiData()
        CurrenciesApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.customerDisplayConfigurations: CustomerDisplayConfigurationsApi
    get() = internalGetApi(CustomerDisplayConfigurationsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        CustomerDisplayConfigurationsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.customerGroups: CustomerGroupsApi
    get() = internalGetApi(CustomerGroupsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        CustomerGroupsApi(client, accountId.toString(), baseUrl)
    }

/**
 * customerOrders and customers differ only by a word. A block copied between them must swap both
 * CustomerOrdersApi references, or the property would hand out a different API than its name says.
 */
val CloudApiClient.customerOrders: CustomerOrdersApi
    get() = internalGetApi(CustomerOrdersApi::class) {
        val (client, accountId, baseUrl) = apiData()
        CustomerOrdersApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.customers: CustomersApi
    get() = internalGetApi(CustomersApi::class) {
        val (client, accountId, baseUrl) = apiData()
        CustomersApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.dataExchangeConfigurations: DataExchangeConfigurationsApi
    get() = internalGetApi(DataExchangeConfigurationsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        DataExchangeConfigurationsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.deliveryNotes: DeliveryNotesApi
    get() = internalGetApi(DeliveryNotesApi::class) {
        val (client, accountId, baseUrl) = apiData()
        DeliveryNotesApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.deviceConfigurationVariables: DeviceConfigurationVariablesApi
    get() = internalGetApi(DeviceConfigurationVariablesApi::class) {
        val (client, accountId, baseUrl) = apiData()
        DeviceConfigurationVariablesApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.discountConfigurations: DiscountConfigurationsApi
    get() = internalGetApi(DiscountConfigurationsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        DiscountConfigurationsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.dispatchNotifications: DispatchNotificationsApi
    get() = internalGetApi(DispatchNotificationsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        DispatchNotificationsApi(client, accountId.toString(), baseUrl)
    }

/**
 * No two properties here pass the same class literal to internalGetApi, so each API type has
 * exactly one accessor in this file.
 */
val CloudApiClient.economicZones: EconomicZonesApi
    get() = internalGetApi(EconomicZonesApi::class) {
        val (client, accountId, baseUrl) = apiData()
        EconomicZonesApi(client, accountId.toString(), baseUrl)
    }

/**
 * The property name externalForm is singular, like ExternalFormApi. Callers must use that exact
 * spelling.
 */
val CloudApiClient.externalForm: ExternalFormApi
    get() = internalGetApi(ExternalFormApi::class) {
        val (client, accountId, baseUrl) = apiData()
        ExternalFormApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.externalSystemCalls: ExternalSystemCallsApi
    get() = internalGetApi(ExternalSystemCallsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        ExternalSystemCallsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.fiscalUnits: FiscalUnitsApi
    get() = internalGetApi(FiscalUnitsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        FiscalUnitsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.images: ImagesApi
    get() = internalGetApi(ImagesApi::class) {
        val (client, accountId, baseUrl) = apiData()
        ImagesApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.infoTexts: InfoTextsApi
    get() = internalGetApi(InfoTextsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        InfoTextsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.inventories: InventoriesApi
    get() = internalGetApi(InventoriesApi::class) {
        val (client, accountId, baseUrl) = apiData()
        InventoriesApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.itemSequences: ItemSequencesApi
    get() = internalGetApi(ItemSequencesApi::class) {
        val (client, accountId, baseUrl) = apiData()
        ItemSequencesApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.koronaAccount: KoronaAccountApi
    get() = internalGetApi(KoronaAccountApi::class) {
        val (client, accountId, baseUrl) = apiData()
        KoronaAccountApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.languages: LanguagesApi
    get() = internalGetApi(LanguagesApi::class) {
        val (client, accountId, baseUrl) = apiData()
        LanguagesApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.loyaltyCards: LoyaltyCardsApi
    get() = internalGetApi(LoyaltyCardsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        LoyaltyCardsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.messages: MessagesApi
    get() = internalGetApi(MessagesApi::class) {
        val (client, accountId, baseUrl) = apiData()
        MessagesApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.numberRangeConfigurations: NumberRangeConfigurationsApi
    get() = internalGetApi(NumberRangeConfigurationsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        NumberRangeConfigurationsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.orderPortalSuppliers: OrderPortalSuppliersApi
    get() = internalGetApi(OrderPortalSuppliersApi::class) {
        val (client, accountId, baseUrl) = apiData()
        OrderPortalSuppliersApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.organizationalUnits: OrganizationalUnitsApi
    get() = internalGetApi(OrganizationalUnitsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        OrganizationalUnitsApi(client, accountId.toString(), baseUrl)
    }

/**
 * paymentMethodCategories and paymentMethods are separate accessors with separate class literals.
 * Neither one derives from or shares an instance with the other through this code.
 */
val CloudApiClient.paymentMethodCategories: PaymentMethodCategoriesApi
    get() = internalGetApi(PaymentMethodCategoriesApi::class) {
        val (client, accountId, baseUrl) = apiData()
        PaymentMethodCategoriesApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.paymentMethods: PaymentMethodsApi
    get() = internalGetApi(PaymentMethodsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        PaymentMethodsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.posButtonLayouts: PosButtonLayoutsApi
    get() = internalGetApi(PosButtonLayoutsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        PosButtonLayoutsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.posPageLayoutConfigurations: PosPageLayoutConfigurationsApi
    get() = internalGetApi(PosPageLayoutConfigurationsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        PosPageLayoutConfigurationsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.posProfiles: PosProfilesApi
    get() = internalGetApi(PosProfilesApi::class) {
        val (client, accountId, baseUrl) = apiData()
        PosProfilesApi(client, accountId.toString(), baseUrl)
    }

/**
 * pointsOfSale follows posProfiles here even though the imports list it first. Import order and
 * declaration order are unrelated and neither affects lookup.
 */
val CloudApiClient.pointsOfSale: PointsOfSaleApi
    get() = internalGetApi(PointsOfSaleApi::class) {
        val (client, accountId, baseUrl) = apiData()
        PointsOfSaleApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.priceGroups: PriceGroupsApi
    get() = internalGetApi(PriceGroupsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        PriceGroupsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.priceRules: PriceRulesApi
    get() = internalGetApi(PriceRulesApi::class) {
        val (client, accountId, baseUrl) = apiData()
        PriceRulesApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.prices: PricesApi
    get() = internalGetApi(PricesApi::class) {
        val (client, accountId, baseUrl) = apiData()
        PricesApi(client, accountId.toString(), baseUrl)
    }

/**
 * The getter catches nothing, so a failure in internalGetApi, apiData() or the ProductsApi
 * constructor propagates straight out of the property read to the caller.
 */
val CloudApiClient.products: ProductsApi
    get() = internalGetApi(ProductsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        ProductsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.productionTypes: ProductionTypesApi
    get() = internalGetApi(ProductionTypesApi::class) {
        val (client, accountId, baseUrl) = apiData()
        ProductionTypesApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.promotions: PromotionsApi
    get() = internalGetApi(PromotionsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        PromotionsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.receiptLayoutConfigurations: ReceiptLayoutConfigurationsApi
    get() = internalGetApi(ReceiptLayoutConfigurationsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        ReceiptLayoutConfigurationsApi(client, accountId.toString(), baseUrl)
    }

/**
 * Reading receipts twice runs this getter twice. Whether both reads return the same ReceiptsApi
 * object depends solely on internalGetApi.
 */
val CloudApiClient.receipts: ReceiptsApi
    get() = internalGetApi(ReceiptsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        ReceiptsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.rentals: RentalsApi
    get() = internalGetApi(RentalsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        RentalsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.reportFiles: ReportFilesApi
    get() = internalGetApi(ReportFilesApi::class) {
        val (client, accountId, baseUrl) = apiData()
        ReportFilesApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.revenueAccounts: RevenueAccountsApi
    get() = internalGetApi(RevenueAccountsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        RevenueAccountsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.salesTaxes: SalesTaxesApi
    get() = internalGetApi(SalesTaxesApi::class) {
        val (client, accountId, baseUrl) = apiData()
        SalesTaxesApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.scoConfigurations: ScoConfigurationsApi
    get() = internalGetApi(ScoConfigurationsApi::class) {
        // ScoConfigurationsApi gets the same three values as every other API here: whatever
        // apiData() returns when the block runs. Nothing in this code gives one API group its own
        // URL or account.
        val (client, accountId, baseUrl) = apiData()
        ScoConfigurationsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.sectors: SectorsApi
    get() = internalGetApi(SectorsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        SectorsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.specialPriceConfigurations: SpecialPriceConfigurationsApi
    get() = internalGetApi(SpecialPriceConfigurationsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        SpecialPriceConfigurationsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.statistics: StatisticsApi
    get() = internalGetApi(StatisticsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        StatisticsApi(client, accountId.toString(), baseUrl)
    }

/**
 * stockAdjustments, stockOrders and stockReceipts are sibling accessors. Each one builds only its
 * own type, and none reads another's result.
 */
val CloudApiClient.stockAdjustments: StockAdjustmentsApi
    get() = internalGetApi(StockAdjustmentsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        StockAdjustmentsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.stockOrders: StockOrdersApi
    get() = internalGetApi(StockOrdersApi::class) {
        val (client, accountId, baseUrl) = apiData()
        StockOrdersApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.stockReceipts: StockReceiptsApi
    get() = internalGetApi(StockReceiptsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        StockReceiptsApi(client, accountId.toString(), baseUrl)
    }

/**
 * storeOrders is distinct from stockOrders and customerOrders above it. The similar names are easy
 * to mix up when copying a block.
 */
val CloudApiClient.storeOrders: StoreOrdersApi
    get() = internalGetApi(StoreOrdersApi::class) {
        val (client, accountId, baseUrl) = apiData()
        StoreOrdersApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.suppliers: SuppliersApi
    get() = internalGetApi(SuppliersApi::class) {
        val (client, accountId, baseUrl) = apiData()
        SuppliersApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.tags: TagsApi
    get() = internalGetApi(TagsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        TagsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.timeTracking: TimeTrackingApi
    get() = internalGetApi(TimeTrackingApi::class) {
        val (client, accountId, baseUrl) = apiData()
        TimeTrackingApi(client, accountId.toString(), baseUrl)
    }

/**
 * userRoles and users follow the same one-letter-apart pattern as cashierRoles and cashiers, so
 * the same care applies when editing either block.
 */
val CloudApiClient.userRoles: UserRolesApi
    get() = internalGetApi(UserRolesApi::class) {
        val (client, accountId, baseUrl) = apiData()
        UserRolesApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.users: UsersApi
    get() = internalGetApi(UsersApi::class) {
        val (client, accountId, baseUrl) = apiData()
        UsersApi(client, accountId.toString(), baseUrl)
    }

/**
 * voucherConfigurations, vouchers and voucherTransactions are three independent accessors with the
 * same builder shape. Only the class literal and constructor name distinguish them.
 */
val CloudApiClient.voucherConfigurations: VoucherConfigurationsApi
    get() = internalGetApi(VoucherConfigurationsApi::class) {
        val (client, accountId, baseUrl) = apiData()
        VoucherConfigurationsApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.vouchers: VouchersApi
    get() = internalGetApi(VouchersApi::class) {
        val (client, accountId, baseUrl) = apiData()
        VouchersApi(client, accountId.toString(), baseUrl)
    }

val CloudApiClient.voucherTransactions: VoucherTransactionsApi
    get() = internalGetApi(VoucherTransactionsApi::class) {
        // As in every block above, apiData()'s result is unpacked afresh here. Nothing captured by
        // an earlier property is reused for VoucherTransactionsApi.
        val (client, accountId, baseUrl) = apiData()
        VoucherTransactionsApi(client, accountId.toString(), baseUrl)
    }
