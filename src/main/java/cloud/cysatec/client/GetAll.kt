/*
 * Turns a model class into a stream of every stored entity of that type. It does this by choosing
 * the matching list call on CloudApiClient and handing it to a shared paging helper. getAll picks
 * one branch by the exact KClass. Each branch builds a getter that takes a nullable revision,
 * copies it onto the request together with revision sorting and, for most types, the
 * includeDeleted flag, then casts the typed page to ResultList<T>. withRetryingAutoPaging wraps
 * that getter so each page call runs through doWithRetry with the caller's retry function, and
 * getWithAutoPaging turns the repeated calls into one Flow.
 */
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
import cloud.cysatec.model.ResultList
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

import kotlinx.coroutines.flow.Flow

/**
 * Returns a Flow that fetches all pages of the given model, sorted by revision.
 *
 * Each page request is passed through [retry].
 *
 * @param kClass the Account, Cashier, Product, etc.
 * @param includeDeleted Returns normal entities and entities marked as deleted.
 * Not used for coupons, receipts and voucher transactions.
 */
fun <T : WithRevision> CloudApiClient.getAll(
    kClass: KClass<T>,
    retry: suspend (suspend () -> Any?) -> Any?,
    includeDeleted: Boolean,
): Flow<T> {
    // The when compares kClass by equality against each class literal, so only the exact model
    // class matches. A subclass, or WithRevision itself, falls through to the else branch. The
    // whole when runs as soon as getAll is called, so an unsupported class throws an
    // IllegalStateException right there rather than when the Flow is collected. Each class literal
    // appears once, so the order of the branches never changes which one is taken.
    return when (kClass) {
        // The cast to ResultList<T> is unchecked because generic types are erased at runtime. It
        // holds only because this branch is reached when kClass is Account::class, which makes T
        // Account. If a class literal were paired with another model's list call, the code would
        // still compile, and the mismatch would show up only where items are used as T.
        Account::class -> withRetryingAutoPaging(retry) { revision ->
            accounts.getAccounts {
                // The this. prefix is required. Inside the builder, the lambda parameter named
                // revision shadows the builder property, so a bare revision = revision would try
                // to reassign the read-only parameter and would not compile.
                this.revision = revision
                // Sort needs no prefix because no local name shadows it. REVISION asks for the
                // ordering that getAll's KDoc promises for the whole Flow.
                sort = Sort.REVISION
                // The left side is the builder's property and the right side is getAll's
                // parameter. The one flag given to getAll is therefore captured by every page
                // request this Flow makes.
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        // The revision parameter is Long?, taken from withRetryingAutoPaging's getter type, and it
        // is copied onto the request as given, null included. To add a model, copy a whole branch:
        // the class literal, the accessor and the list call must all name the same model for the
        // unchecked cast to hold.
        AdditionalReceiptInfoType::class -> withRetryingAutoPaging(retry) { revision ->
            additionalReceiptInfoTypes.getAdditionalReceiptInfoTypes {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        // Accessors such as assortments resolve against the CloudApiClient receiver of this
        // extension function. Inside the inner builder lambda, this means the request builder, not
        // the client.
        Assortment::class -> withRetryingAutoPaging(retry) { revision ->
            assortments.getAssortments {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        // Attendance, EntryGate, Event and TicketDefinition all come from the shared
        // ticketing group rather than from an accessor named after the model.
        Attendance::class -> withRetryingAutoPaging(retry) { revision ->
            ticketing.getAttendances {
                // The ticketing calls get the same revision, sort and includeDeleted settings as
                // the dedicated accessors, so their requests are filled in the same way.
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        EntryGate::class -> withRetryingAutoPaging(retry) { revision ->
            ticketing.getEntryGates {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        Event::class -> withRetryingAutoPaging(retry) { revision ->
            ticketing.getEvents {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        TicketDefinition::class -> withRetryingAutoPaging(retry) { revision ->
            ticketing.getTicketDefinitions {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        // CashierRole and Cashier are separate class literals. Because matching is by equality,
        // putting CashierRole first has no effect on which branch a Cashier request takes.
        CashierRole::class -> withRetryingAutoPaging(retry) { revision ->
            cashierRoles.getCashierRoles {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        Cashier::class -> withRetryingAutoPaging(retry) { revision ->
            cashiers.getCashiers {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        // A new branch is reachable only for classes that implement WithRevision. getAll's type
        // bound rejects any other KClass argument at compile time, whatever branches exist here.
        CashierVerificationRequirement::class -> withRetryingAutoPaging(retry) { revision ->
            cashierVerificationRequirements.getCashierVerificationRequirements {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        CommodityGroup::class -> withRetryingAutoPaging(retry) { revision ->
            commodityGroups.getCommodityGroups {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        ContraAccount::class -> withRetryingAutoPaging(retry) { revision ->
            contraAccounts.getContraAccounts {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        CostCenter::class -> withRetryingAutoPaging(retry) { revision ->
            costCenters.getCostCenters {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        // Coupons get only revision and sort; includeDeleted is never set. Passing true or false
        // to getAll therefore produces the same request, and the list holds whatever the coupons
        // call returns without that setting.
        Coupon::class -> withRetryingAutoPaging(retry) { revision ->
            coupons.getCoupons {
                this.revision = revision
                sort = Sort.REVISION
            } as ResultList<T>
        }
        // The accessor uses the plural currencies. When adding a model, check the accessor name on
        // CloudApiClient rather than forming it by appending an s.
        Currency::class -> withRetryingAutoPaging(retry) { revision ->
            currencies.getCurrencies {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        CustomerDisplayConfiguration::class -> withRetryingAutoPaging(retry) { revision ->
            customerDisplayConfigurations.getCustomerDisplayConfigurations {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        CustomerGroup::class -> withRetryingAutoPaging(retry) { revision ->
            customerGroups.getCustomerGroups {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        // Customer, CustomerGroup and CustomerOrder each have their own accessor and list call.
        // None of the three is reached through customers.
        CustomerOrder::class -> withRetryingAutoPaging(retry) { revision ->
            customerOrders.getCustomerOrders {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        Customer::class -> withRetryingAutoPaging(retry) { revision ->
            customers.getCustomers {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        // The retry function passed to getAll is handed unchanged to every branch. One policy
        // therefore governs all page requests, whichever model is chosen.
        DataExchangeConfiguration::class -> withRetryingAutoPaging(retry) { revision ->
            dataExchangeConfigurations.getDataExchangeConfigurations {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        DeliveryNote::class -> withRetryingAutoPaging(retry) { revision ->
            deliveryNotes.getDeliveryNotes {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        DeviceConfigurationVariable::class -> withRetryingAutoPaging(retry) { revision ->
            deviceConfigurationVariables.getDeviceConfigurationVariables {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        DiscountConfiguration::class -> withRetryingAutoPaging(retry) { revision ->
            discountConfigurations.getDiscountConfigurations {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        // DiscountLevel is fetched through discountConfigurations, the same accessor used for
        // DiscountConfiguration, and has no accessor of its own.
        DiscountLevel::class -> withRetryingAutoPaging(retry) { revision ->
            discountConfigurations.getDiscountLevels {
                // The level request gets the same three settings as the DiscountConfiguration
                // request before it, so both lists receive the caller's includeDeleted.
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        DispatchNotification::class -> withRetryingAutoPaging(retry) { revision ->
            dispatchNotifications.getDispatchNotifications {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        EconomicZone::class -> withRetryingAutoPaging(retry) { revision ->
            economicZones.getEconomicZones {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        // The accessor here is the singular externalForm, while the list call on it is
        // getExternalForms.
        ExternalForm::class -> withRetryingAutoPaging(retry) { revision ->
            externalForm.getExternalForms {
                // As in every branch, the request is built inside the builder lambda, and the
                // typed page it returns is cast to ResultList<T> before paging uses it.
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        ExternalSystemCall::class -> withRetryingAutoPaging(retry) { revision ->
            externalSystemCalls.getExternalSystemCalls {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        FiscalUnit::class -> withRetryingAutoPaging(retry) { revision ->
            fiscalUnits.getFiscalUnits {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        Image::class -> withRetryingAutoPaging(retry) { revision ->
            images.getImages {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        InfoText::class -> withRetryingAutoPaging(retry) { revision ->
            infoTexts.getInfoTexts {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        // Another irregular plural: Inventory maps to inventories and getInventories.
        Inventory::class -> withRetryingAutoPaging(retry) { revision ->
            inventories.getInventories {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        ItemSequence::class -> withRetryingAutoPaging(retry) { revision ->
            itemSequences.getItemSequences {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        Language::class -> withRetryingAutoPaging(retry) { revision ->
            languages.getLanguages {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        LoyaltyCard::class -> withRetryingAutoPaging(retry) { revision ->
            loyaltyCards.getLoyaltyCards {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        // The three request lines are the same in every branch that passes includeDeleted.
        // Changing how one model is requested means editing only its own branch.
        NumberRangeConfiguration::class -> withRetryingAutoPaging(retry) { revision ->
            numberRangeConfigurations.getNumberRangeConfigurations {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        OrderPortalSupplier::class -> withRetryingAutoPaging(retry) { revision ->
            orderPortalSuppliers.getOrderPortalSuppliers {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        OrganizationalUnit::class -> withRetryingAutoPaging(retry) { revision ->
            organizationalUnits.getOrganizationalUnits {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        // PaymentMethodCategory uses paymentMethodCategories. It sits before PaymentMethod, but
        // with exact matching that order does not matter.
        PaymentMethodCategory::class -> withRetryingAutoPaging(retry) { revision ->
            paymentMethodCategories.getPaymentMethodCategories {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        PaymentMethod::class -> withRetryingAutoPaging(retry) { revision ->
            paymentMethods.getPaymentMethods {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        PosButtonLayout::class -> withRetryingAutoPaging(retry) { revision ->
            posButtonLayouts.getPosButtonLayouts {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        PosPageLayoutConfiguration::class -> withRetryingAutoPaging(retry) { revision ->
            posPageLayoutConfigurations.getPosPageLayoutConfigurations {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        // PosProfile and PosButtonLayout are matched separately from Pos. A Pos request never
        // lands in these branches, because KClass equality ignores shared name prefixes.
        PosProfile::class -> withRetryingAutoPaging(retry) { revision ->
            posProfiles.getPosProfiles {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        // Pos is served by pointsOfSale and its getPointsOfSale list call, not by a
        // name built from the class.
        Pos::class -> withRetryingAutoPaging(retry) { revision ->
            pointsOfSale.getPointsOfSale {
                // Revision and sort are set on the pointsOfSale request in the same way as on the
                // accessors named after their models.
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        PriceGroup::class -> withRetryingAutoPaging(retry) { revision ->
            priceGroups.getPriceGroups {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        PriceRule::class -> withRetryingAutoPaging(retry) { revision ->
            priceRules.getPriceRules {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        // Price comes after PriceGroup and PriceRule. Since each branch is chosen by exact
        // equality, its position is free and the branches can be kept in any order.
        Price::class -> withRetryingAutoPaging(retry) { revision ->
            prices.getPrices {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        Product::class -> withRetryingAutoPaging(retry) { revision ->
            products.getProducts {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        ProductionType::class -> withRetryingAutoPaging(retry) { revision ->
            productionTypes.getProductionTypes {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        Promotion::class -> withRetryingAutoPaging(retry) { revision ->
            promotions.getPromotions {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        // ReceiptLayoutConfiguration passes includeDeleted, while the Receipt branch right after
        // it does not. The flag reaches layout requests but not receipt requests.
        ReceiptLayoutConfiguration::class -> withRetryingAutoPaging(retry) { revision ->
            receiptLayoutConfigurations.getReceiptLayoutConfigurations {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        // Receipts, like coupons, skip includeDeleted and send only revision and sort. The KDoc
        // lists this as one of the three models where the flag is unused.
        Receipt::class -> withRetryingAutoPaging(retry) { revision ->
            receipts.getReceipts {
                this.revision = revision
                // Sort is still REVISION here, so receipts are requested in the same order as the
                // models that pass the deleted flag.
                sort = Sort.REVISION
            } as ResultList<T>
        }
        Rental::class -> withRetryingAutoPaging(retry) { revision ->
            rentals.getRentals {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        ReportFile::class -> withRetryingAutoPaging(retry) { revision ->
            reportFiles.getReportFiles {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        RevenueAccount::class -> withRetryingAutoPaging(retry) { revision ->
            revenueAccounts.getRevenueAccounts {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        // SalesTax maps to salesTaxes and getSalesTaxes, another accessor name that is not the
        // class name with an s added.
        SalesTax::class -> withRetryingAutoPaging(retry) { revision ->
            salesTaxes.getSalesTaxes {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        ScoConfiguration::class -> withRetryingAutoPaging(retry) { revision ->
            scoConfigurations.getScoConfigurations {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        Sector::class -> withRetryingAutoPaging(retry) { revision ->
            sectors.getSectors {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        SpecialPriceConfiguration::class -> withRetryingAutoPaging(retry) { revision ->
            specialPriceConfigurations.getSpecialPriceConfigurations {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        // StockAdjustment, StockOrder and StockReceipt each use their own accessor, even though
        // their names share a prefix.
        StockAdjustment::class -> withRetryingAutoPaging(retry) { revision ->
            stockAdjustments.getStockAdjustments {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        StockOrder::class -> withRetryingAutoPaging(retry) { revision ->
            stockOrders.getStockOrders {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        StockReceipt::class -> withRetryingAutoPaging(retry) { revision ->
            stockReceipts.getStockReceipts {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        StoreOrder::class -> withRetryingAutoPaging(retry) { revision ->
            storeOrders.getStoreOrders {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        Supplier::class -> withRetryingAutoPaging(retry) { revision ->
            suppliers.getSuppliers {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        Tag::class -> withRetryingAutoPaging(retry) { revision ->
            tags.getTags {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        // TimeTrackingEntity and TimeTrackingEntry share the timeTracking accessor and differ
        // only in the list call.
        TimeTrackingEntity::class -> withRetryingAutoPaging(retry) { revision ->
            timeTracking.getTimeTrackingEntities {
                // getTimeTrackingEntities gets the same three settings as getTimeTrackingEntries
                // below. Only the list call decides which of the two models fills the page.
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        TimeTrackingEntry::class -> withRetryingAutoPaging(retry) { revision ->
            timeTracking.getTimeTrackingEntries {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        // UserRole is matched before User. Because the comparison is by equality, that order does
        // not affect which branch a User request takes.
        UserRole::class -> withRetryingAutoPaging(retry) { revision ->
            userRoles.getUserRoles {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        User::class -> withRetryingAutoPaging(retry) { revision ->
            users.getUsers {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        VoucherConfiguration::class -> withRetryingAutoPaging(retry) { revision ->
            voucherConfigurations.getVoucherConfigurations {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        // Voucher and VoucherConfiguration both pass includeDeleted. VoucherTransaction, just
        // below, does not, so the flag has no effect on a VoucherTransaction request.
        Voucher::class -> withRetryingAutoPaging(retry) { revision ->
            vouchers.getVouchers {
                this.revision = revision
                sort = Sort.REVISION
                this.includeDeleted = includeDeleted
            } as ResultList<T>
        }
        // This is the last of the three branches without includeDeleted. Any other class, even one
        // that implements WithRevision, reaches else and gets an IllegalStateException whose
        // message is kClass's string form.
        VoucherTransaction::class -> withRetryingAutoPaging(retry) { revision ->
            voucherTransactions.getVoucherTransactions {
                this.revision = revision
                // Without a deleted flag, only revision and sort shape this request. Transactions
                // are still requested in revision order, like every other model in this when.
                sort = Sort.REVISION
            } as ResultList<T>
        }
        else -> throw IllegalStateException("$kClass is not supported")
    }
}

// Wraps a page getter so that each page request goes through the retry policy
// and the pages are fetched automatically one after another.
private fun <T : WithRevision> withRetryingAutoPaging(
    retry: suspend (suspend () -> Any?) -> Any?,
    getter: suspend (revision: Long?) -> ResultList<T>,
): Flow<T> = getWithAutoPaging { doWithRetry({ getter(it) }, retry) }
