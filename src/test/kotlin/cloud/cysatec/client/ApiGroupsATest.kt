package cloud.cysatec.client

import cloud.cysatec.client.api.DataExchangeConfigurationsApi.DataExchangeConfigurationTypeEnum
import cloud.cysatec.model.Account
import cloud.cysatec.model.AdditionalReceiptInfoType
import cloud.cysatec.model.Assortment
import cloud.cysatec.model.Cashier
import cloud.cysatec.model.CashierRole
import cloud.cysatec.model.CashierVerificationRequirement
import cloud.cysatec.model.CommodityGroup
import cloud.cysatec.model.ContraAccount
import cloud.cysatec.model.CostCenter
import cloud.cysatec.model.Currency
import cloud.cysatec.model.Customer
import cloud.cysatec.model.CustomerDisplayConfiguration
import cloud.cysatec.model.CustomerGroup
import cloud.cysatec.model.CustomerOrder
import kotlin.test.Test
import kotlin.test.assertEquals

class ApiGroupsATest {

    @Test
    fun accounts() = withStandIn {
        // run makes the group the receiver, so ::addAccounts and the rest are bound references on
        // client.accounts.
        client.accounts.run {
            // crud's argument order is constructor, bulk add, paged list, get by id, bulk update,
            // bulk delete, single update, single delete. The list lambda turns the group's query
            // builder into crud's size and revision pair.
            crud(::Account, ::addAccounts, { s, r -> getAccounts { size = s; revision = r } }, ::getAccount,
                ::updateAccounts, ::deleteAccounts, ::updateAccount, ::deleteAccount)
        }
    }

    @Test
    fun additionalReceiptInfoTypes() = withStandIn {
        client.additionalReceiptInfoTypes.run {
            crud(::AdditionalReceiptInfoType, ::addAdditionalReceiptInfoTypes,
                { s, r -> getAdditionalReceiptInfoTypes { size = s; revision = r } }, ::getAdditionalReceiptInfoType,
                ::updateAdditionalReceiptInfoTypes, ::deleteAdditionalReceiptInfoTypes,
                ::updateAdditionalReceiptInfoType, ::deleteAdditionalReceiptInfoType)
        }
    }

    @Test
    fun assortments() = withStandIn {
        client.assortments.run {
            crud(::Assortment, ::addAssortments, { s, r -> getAssortments { size = s; revision = r } }, ::getAssortment,
                ::updateAssortments, ::deleteAssortments, ::updateAssortment, ::deleteAssortment)
        }
    }

    @Test
    fun cashierRoles() = withStandIn {
        client.cashierRoles.run {
            crud(::CashierRole, ::addCashierRoles, { s, r -> getCashierRoles { size = s; revision = r } }, ::getCashierRole,
                ::updateCashierRoles, ::deleteCashierRoles, ::updateCashierRole, ::deleteCashierRole)
        }
    }

    @Test
    fun cashierVerificationRequirements() = withStandIn {
        client.cashierVerificationRequirements.run {
            // Only six arguments are given, so crud gets no single update or delete here.
            crud(::CashierVerificationRequirement, ::addCashierVerificationRequirements,
                { s, r -> getCashierVerificationRequirements { size = s; revision = r } }, ::getCashierVerificationRequirement,
                ::updateCashierVerificationRequirements, ::deleteCashierVerificationRequirements)
        }
    }

    @Test
    fun cashiers() = withStandIn {
        client.cashiers.run {
            crud(::Cashier, ::addCashiers, { s, r -> getCashiers { size = s; revision = r } }, { getCashier(it) },
                ::updateCashiers, ::deleteCashiers, ::updateCashier, ::deleteCashier)
        }
    }

    @Test
    fun commodityGroups() = withStandIn {
        client.commodityGroups.run {
            // The !! on the bulk delete result makes a null return fail the test with a
            // NullPointerException.
            crud(::CommodityGroup, ::addCommodityGroups, { s, r -> getCommodityGroups { size = s; revision = r } },
                ::getCommodityGroup, ::updateCommodityGroups, { deleteCommodityGroups(it)!! },
                ::updateCommodityGroup, ::deleteCommodityGroup)
        }
    }

    @Test
    fun contraAccounts() = withStandIn {
        client.contraAccounts.run {
            crud(::ContraAccount, ::addContraAccounts, { s, r -> getContraAccounts { size = s; revision = r } },
                ::getContraAccount, ::updateContraAccounts, ::deleteContraAccounts, ::updateContraAccount, ::deleteContraAccount)
        }
    }

    @Test
    fun costCenters() = withStandIn {
        client.costCenters.run {
            crud(::CostCenter, ::addCostCenters, { s, r -> getCostCenters { size = s; revision = r } }, ::getCostCenter,
                ::updateCostCenters, ::deleteCostCenters, ::updateCostCenter, ::deleteCostCenter)
        }
    }

    @Test
    fun coupons() = withStandIn {
        // Two coupon records, c1 and c2, go in through raw, and the reads below see exactly these
        // two.
        raw("coupons", """[{"id": "c1"}, {"id": "c2"}]""")
        client.coupons.run {
            val first = getCoupon("c1")
            assertEquals("c1", first.id)
            // Two records at a page size of 1 give two pages, and the first page holds only c1.
            val page = getCoupons { size = 1 }!!
            assertEquals(2, page.pagesTotal)
            // This relies on data class equality, so the page entry must match first in both id
            // and revision.
            assertEquals(listOf(first), page.results)
            // Filtering on first's revision drops c1 and keeps only c2.
            assertEquals(listOf("c2"), getCoupons { revision = first.revision }!!.results.map { it.id })
        }
    }

    @Test
    fun currencies() = withStandIn {
        client.currencies.run {
            // No single update or delete is passed; crud gets only the bulk calls.
            crud(::Currency, ::addCurrencies, { s, r -> getCurrencies { size = s; revision = r } }, ::getCurrency,
                ::updateCurrencies, ::deleteCurrencies)
        }
    }

    @Test
    fun customerDisplayConfigurations() = withStandIn {
        client.customerDisplayConfigurations.run {
            // deleteOne is named because the single update slot before it is skipped.
            crud(::CustomerDisplayConfiguration, ::addCustomerDisplayConfigurations,
                { s, r -> getCustomerDisplayConfigurations { size = s; revision = r } }, ::getCustomerDisplayConfiguration,
                ::updateCustomerDisplayConfigurations, ::deleteCustomerDisplayConfigurations,
                deleteOne = ::deleteCustomerDisplayConfiguration)
        }
    }

    @Test
    fun customerGroups() = withStandIn {
        client.customerGroups.run {
            crud(::CustomerGroup, ::addCustomerGroups, { s, r -> getCustomerGroups { size = s; revision = r } },
                ::getCustomerGroup, ::updateCustomerGroups, ::deleteCustomerGroups, ::updateCustomerGroup, ::deleteCustomerGroup)
        }
    }

    @Test
    fun customerOrders() = withStandIn {
        client.customerOrders.run {
            // null fills the bulk delete slot, and the single delete goes in as a lambda.
            crud(::CustomerOrder, ::addCustomerOrders, { s, r -> getCustomerOrders { size = s; revision = r } },
                ::getCustomerOrder, ::updateCustomerOrders, null, ::updateCustomerOrder, { deleteCustomerOrder(it) })
        }
    }

    @Test
    fun customers() = withStandIn {
        client.customers.run {
            crud(::Customer, ::addCustomers, { s, r -> getCustomers { size = s; revision = r } }, ::getCustomer,
                ::updateCustomers, ::deleteCustomers, ::updateCustomer, ::deleteCustomer)
        }
    }

    @Test
    fun dataExchangeConfigurations() = withStandIn {
        // single() fails the test unless the enum has exactly one entry; the entry's string form
        // becomes the first record's id.
        val type = DataExchangeConfigurationTypeEnum.entries.single()
        raw("dataExchangeConfigurations", """[{"id": "$type"}, {"id": "other"}]""")
        client.dataExchangeConfigurations.run {
            val first = getDataExchangeConfiguration(type)
            // This holds only while the entry's toString equals its name, because the id was
            // written with toString.
            assertEquals(type.name, first.id)
            val page = getDataExchangeConfigurations { size = 1 }!!
            assertEquals(2, page.pagesTotal)
            assertEquals(listOf(first), page.results)
            // As with coupons, the revision filter drops the first record and keeps other.
            assertEquals(listOf("other"), getDataExchangeConfigurations { revision = first.revision }!!.results.map { it.id })
        }
    }
}
