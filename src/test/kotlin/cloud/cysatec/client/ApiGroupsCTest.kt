/*
 * Exercises the API groups from loyalty cards to production types inside withStandIn, whose block
 * supplies client and raw. Most groups go through the shared crud helper. It is given the model
 * constructor, the bulk add call, a lister that applies the page size and revision it is handed,
 * the single get, and as many of bulk update, bulk delete, single update and single delete as the
 * group offers. crud returns the created ids, which groups with sub-resources reuse for their
 * nested calls, while raw seeds JSON at a path or reads back what was stored there.
 */
package cloud.cysatec.client

import cloud.cysatec.model.DayRating
import cloud.cysatec.model.EndOfDayStatement
import cloud.cysatec.model.LoyaltyCard
import cloud.cysatec.model.Message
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
import cloud.cysatec.model.ProductionType
import cloud.cysatec.model.Receipt
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

/**
 * Every test wraps its body in withStandIn and enters one API group with run, so that group is the
 * receiver and its methods are referenced and called without qualification.
 */
class ApiGroupsCTest {

    @Test
    fun loyaltyCards() = withStandIn {
        client.loyaltyCards.run {
            // The loyalty-card group offers all eight operations, so every crud slot is filled by
            // position: constructor, bulk add, lister, single get, bulk update, bulk delete,
            // single update, single delete.
            crud(::LoyaltyCard, ::addLoyaltyCards, { s, r -> getLoyaltyCards { size = s; revision = r } }, ::getLoyaltyCard,
                ::updateLoyaltyCards, ::deleteLoyaltyCards, ::updateLoyaltyCard, ::deleteLoyaltyCard)
        }
    }

    @Test
    fun messages() = withStandIn {
        // Messages have only an add call here, so the test checks that two empty messages receive
        // two distinct ids; a set of size 2 rules out a repeated id.
        val ids = client.messages.addMessages(listOf(Message(), Message())).map { it.id!! }
        assertEquals(2, ids.toSet().size)
        // Each message must be stored under messages/<id>, and the stored JSON must contain that
        // id.
        ids.forEach { assertTrue(raw("messages/$it").contains(it)) }
    }

    @Test
    fun numberRangeConfigurations() = withStandIn {
        client.numberRangeConfigurations.run {
            // Number range configurations take only the first five operations, with no deletes and
            // no single update, so crud leaves the remaining slots at their defaults.
            crud(::NumberRangeConfiguration, ::addNumberRangeConfigurations,
                { s, r -> getNumberRangeConfigurations { size = s; revision = r } }, ::getNumberRangeConfiguration,
                ::updateNumberRangeConfigurations)
        }
    }

    @Test
    fun orderPortalSuppliers() = withStandIn {
        client.orderPortalSuppliers.run {
            crud(::OrderPortalSupplier, ::addOrderPortalSuppliers, { s, r -> getOrderPortalSuppliers { size = s; revision = r } },
                ::getOrderPortalSupplier, ::updateOrderPortalSuppliers, ::deleteOrderPortalSuppliers,
                ::updateOrderPortalSupplier, ::deleteOrderPortalSupplier)
        }
    }

    @Test
    fun organizationalUnits() = withStandIn {
        client.organizationalUnits.run {
            // Indexing the returned ids with [0] needs crud to have created at least one unit;
            // that unit then owns the day ratings and stock lists below.
            val ou = crud(::OrganizationalUnit, ::addOrganizationalUnits, { s, r -> getOrganizationalUnits { size = s; revision = r } },
                ::getOrganizationalUnit, ::updateOrganizationalUnits, ::deleteOrganizationalUnits,
                ::updateOrganizationalUnit, ::deleteOrganizationalUnit)[0]

            // Two empty ratings are added, and the ids assigned to them are collected in order for
            // the steps below.
            val ratings = addOrganizationalUnitDayRatings(ou, listOf(DayRating(), DayRating())).map { it.id!! }
            // Two ratings with a page size of 1 must report two pages, which shows that the size
            // set in the lambda reaches the request.
            assertEquals(2, getOrganizationalUnitDayRatings(ou) { it.size = 1 }!!.pagesTotal)
            // A rating built from its id alone equals the fetched one, so the stored rating
            // carries nothing beyond the id it was given.
            assertEquals(DayRating(ratings[0]), getOrganizationalUnitDayRating(ou, ratings[0]))
            // The bulk update answers with the ratings it wrote, here just the first id.
            assertEquals(ratings.take(1), updateOrganizationalUnitDayRatings(ou, listOf(DayRating(ratings[0]))).map { it.id })
            // The single update targets an id that was never added, and the get after it finds
            // that id, so this call creates the rating when it is absent.
            updateOrganizationalUnitDayRating(ou, "2024-05-01", DayRating())
            assertEquals(DayRating("2024-05-01"), getOrganizationalUnitDayRating(ou, "2024-05-01"))
            deleteOrganizationalUnitDayRating(ou, ratings[1])
            // After the second rating is deleted, the listing holds the first rating and the one
            // created by the single update, in that order; the deleted one is left out of the
            // results.
            assertEquals(listOf(ratings[0], "2024-05-01"), getOrganizationalUnitDayRatings(ou)!!.results.map { it.id })

            // Inventory lists, product stocks and stock receipts have no add call in this group,
            // so raw seeds a JSON array under the unit's path and each getter must decode it.
            raw("organizationalUnits/$ou/inventoryLists", """[{"id": "i1"}]""")
            assertEquals(listOf("i1"), getOrganizationalUnitInventoryLists(ou)!!.results.map { it.id })
            raw("organizationalUnits/$ou/productStocks", """[{"id": "p1"}, {"id": "p2"}]""")
            assertEquals(2, getOrganizationalUnitProductStocks(ou)!!.results.size)
            raw("organizationalUnits/$ou/stockReceipts", """[{"id": "r1"}]""")
            assertEquals(listOf("r1"), getOrganizationalUnitStockReceipts(ou)!!.results.map { it.id })
        }
    }

    @Test
    fun paymentMethodCategories() = withStandIn {
        client.paymentMethodCategories.run {
            crud(::PaymentMethodCategory, ::addPaymentMethodCategories,
                { s, r -> getPaymentMethodCategories { size = s; revision = r } }, ::getPaymentMethodCategory,
                ::updatePaymentMethodCategories, ::deletePaymentMethodCategories,
                ::updatePaymentMethodCategory, ::deletePaymentMethodCategory)
        }
    }

    @Test
    fun paymentMethods() = withStandIn {
        client.paymentMethods.run {
            crud(::PaymentMethod, ::addPaymentMethods, { s, r -> getPaymentMethods { size = s; revision = r } }, ::getPaymentMethod,
                ::updatePaymentMethods, ::deletePaymentMethods, ::updatePaymentMethod, ::deletePaymentMethod)
        }
    }

    @Test
    fun pointsOfSale() = withStandIn {
        client.pointsOfSale.run {
            // The single get is wrapped in a lambda and the single update is passed by name, so
            // the bulk delete and single delete slots keep their defaults for points of sale.
            val pos = crud(::Pos, ::addPointsOfSale, { s, r -> getPointsOfSale { size = s; revision = r } }, { getPointOfSale(it) },
                ::updatePointsOfSale, updateOne = { id, p -> updatePointOfSale(id, p) })[0]

            // Receipts are added under the point of sale. With a page size of 1 they give two
            // pages, and the second id is fetched back to check the nested get.
            val receipts = addPointOfSaleReceipts(pos, listOf(Receipt(), Receipt())).map { it.id!! }
            assertEquals(2, getPointOfSaleReceipts(pos) { it.size = 1 }!!.pagesTotal)
            assertEquals(receipts[1], getPointOfSaleReceipt(pos, receipts[1]).id)

            // One end-of-day statement goes in, and exactly one must come back from the listing.
            assertEquals(1, addPointOfSaleEndOfDayStatements(pos, listOf(EndOfDayStatement())).size)
            assertEquals(1, getPointOfSaleEndOfDayStatements(pos)!!.results.size)

            // Balances are seeded through raw and counted. Max numbers are only required to decode
            // into a non-null value.
            raw("pointsOfSale/$pos/balances", """[{"id": "b1"}, {"id": "b2"}]""")
            assertEquals(2, getPointOfSaleBalances(pos)!!.results.size)
            assertNotNull(getPointOfSaleMaxNumbers(pos))
        }
    }

    @Test
    fun posButtonLayouts() = withStandIn {
        client.posButtonLayouts.run {
            crud(::PosButtonLayout, ::addPosButtonLayouts, { s, r -> getPosButtonLayouts { size = s; revision = r } },
                ::getPosButtonLayout, ::updatePosButtonLayouts, ::deletePosButtonLayouts,
                ::updatePosButtonLayout, ::deletePosButtonLayout)
        }
    }

    @Test
    fun posPageLayoutConfigurations() = withStandIn {
        client.posPageLayoutConfigurations.run {
            crud(::PosPageLayoutConfiguration, ::addPosPageLayoutConfigurations,
                { s, r -> getPosPageLayoutConfigurations { size = s; revision = r } }, ::getPosPageLayoutConfiguration,
                ::updatePosPageLayoutConfigurations, ::deletePosPageLayoutConfigurations,
                ::updatePosPageLayoutConfiguration, ::deletePosPageLayoutConfiguration)
        }
    }

    @Test
    fun posProfiles() = withStandIn {
        client.posProfiles.run {
            crud(::PosProfile, ::addPosProfiles, { s, r -> getPosProfiles { size = s; revision = r } }, ::getPosProfile,
                ::updatePosProfiles, ::deletePosProfiles, ::updatePosProfile, ::deletePosProfile)
        }
    }

    @Test
    fun priceGroups() = withStandIn {
        client.priceGroups.run {
            // Price groups, prices and production types have no single update or delete, so only
            // the bulk calls fill crud.
            crud(::PriceGroup, ::addPriceGroups, { s, r -> getPriceGroups { size = s; revision = r } }, ::getPriceGroup,
                ::updatePriceGroups, ::deletePriceGroups)
        }
    }

    @Test
    fun priceRules() = withStandIn {
        client.priceRules.run {
            crud(::PriceRule, ::addPriceRules, { s, r -> getPriceRules { size = s; revision = r } }, ::getPriceRule,
                ::updatePriceRules, ::deletePriceRules, ::updatePriceRule, ::deletePriceRule)
        }
    }

    @Test
    fun prices() = withStandIn {
        client.prices.run {
            crud(::Price, ::addPrices, { s, r -> getPrices { size = s; revision = r } }, ::getPrice, ::updatePrices, ::deletePrices)
        }
    }

    @Test
    fun productionTypes() = withStandIn {
        client.productionTypes.run {
            crud(::ProductionType, ::addProductionTypes, { s, r -> getProductionTypes { size = s; revision = r } },
                ::getProductionType, ::updateProductionTypes, ::deleteProductionTypes)
        }
    }
}
