/*
 * Covers the groups from promotions to stock orders. crud handles create, page, get, update and
 * delete for each group, and group-specific actions then run on the ids it returns. Book, finalize
 * and delete are checked by reading the stored record with raw and finding a JSON flag in it.
 * Read-only groups such as receipts are filled by seeding JSON arrays with raw. Paging by size,
 * filtering by revision and single gets are then checked against those seeded records.
 */
package cloud.cysatec.client

import cloud.cysatec.model.Promotion
import cloud.cysatec.model.Receipt
import cloud.cysatec.model.ReceiptItem
import cloud.cysatec.model.ReceiptLayoutConfiguration
import cloud.cysatec.model.Rental
import cloud.cysatec.model.RentalItem
import cloud.cysatec.model.ReportFile
import cloud.cysatec.model.RevenueAccount
import cloud.cysatec.model.SalesTax
import cloud.cysatec.model.ScoConfiguration
import cloud.cysatec.model.Sector
import cloud.cysatec.model.SpecialPriceConfiguration
import cloud.cysatec.model.StockAdjustment
import cloud.cysatec.model.StockAdjustmentItem
import cloud.cysatec.model.StockOrder
import cloud.cysatec.model.StockOrderItem
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

class ApiGroupsDTest {

    /**
     * This JSON fragment is what a stored record holds once it is deleted. It has no space after
     * the colon, so the stored JSON must be written in that compact form for contains() to match.
     */
    private val deleted = "\"deleted\":true"

    @Test
    fun promotions() = withStandIn {
        client.promotions.run {
            crud(::Promotion, ::addPromotions, { s, r -> getPromotions { size = s; revision = r } }, ::getPromotion,
                ::updatePromotions, ::deletePromotions, ::updatePromotion, ::deletePromotion)
        }
    }

    @Test
    fun receiptLayoutConfigurations() = withStandIn {
        client.receiptLayoutConfigurations.run {
            crud(::ReceiptLayoutConfiguration, ::addReceiptLayoutConfigurations,
                { s, r -> getReceiptLayoutConfigurations { size = s; revision = r } }, ::getReceiptLayoutConfiguration,
                ::updateReceiptLayoutConfigurations, ::deleteReceiptLayoutConfigurations,
                ::updateReceiptLayoutConfiguration, ::deleteReceiptLayoutConfiguration)
        }
    }

    @Test
    fun receipts() = withStandIn {
        // Seeding order gives r1 and r2 the values 1 and 2 in the model's second field, which the
        // revision filter below compares against.
        raw("receipts", """[{"id": "r1"}, {"id": "r2"}]""")
        raw("receipts/r1/items", """[{"id": "i1"}]""")
        client.receipts.run {
            // With size 1, the two seeded receipts span two pages, and the first page holds only
            // r1.
            val page = getReceipts { size = 1 }!!
            assertEquals(2, page.pagesTotal)
            assertEquals(listOf(Receipt("r1", 1)), page.results)
            // A revision of 1 returns only r2, whose value is 2, so records at or below the given
            // revision are left out.
            assertEquals(listOf(Receipt("r2", 2)), getReceipts { revision = 1 }!!.results)
            assertEquals(Receipt("r2", 2), getReceipt("r2"))
            // The item is read through its parent receipt id, from the array seeded under
            // receipts/r1/items.
            assertEquals(ReceiptItem("i1"), getReceiptItem("r1", "i1"))
        }
    }

    @Test
    fun rentals() = withStandIn {
        client.rentals.run {
            // Rentals offer no deletes. At least two ids must come back, because the actions below
            // use both the first and the second.
            val ids = crud(::Rental, ::addRentals, { s, r -> getRentals { size = s; revision = r } }, ::getRental,
                ::updateRentals, updateOne = ::updateRental)
            // Book and finalize go to different rentals, so each flag can be checked on its own
            // record without the other call affecting it.
            bookRental(ids[0])
            finalizeRental(ids[1])
            assertTrue(raw("rentals/${ids[0]}").contains("\"book\":true"))
            assertTrue(raw("rentals/${ids[1]}").contains("\"finalize\":true"))
            // The rental item is seeded rather than added, then read back as a model holding only
            // its id.
            raw("rentals/${ids[0]}/items", """[{"id": "i1"}]""")
            assertEquals(RentalItem("i1"), getRentalItem(ids[0], "i1"))
        }
    }

    @Test
    fun reportFiles() = withStandIn {
        client.reportFiles.run {
            crud(::ReportFile, ::addReportFiles, { s, r -> getReportFiles { size = s; revision = r } }, ::getReportFile,
                ::updateReportFiles, ::deleteReportFiles, ::updateReportFile, ::deleteReportFile)
        }
    }

    @Test
    fun revenueAccounts() = withStandIn {
        client.revenueAccounts.run {
            crud(::RevenueAccount, ::addRevenueAccounts, { s, r -> getRevenueAccounts { size = s; revision = r } },
                ::getRevenueAccount, ::updateRevenueAccounts, ::deleteRevenueAccounts, ::updateRevenueAccount, ::deleteRevenueAccount)
        }
    }

    @Test
    fun salesTaxes() = withStandIn {
        client.salesTaxes.run {
            crud(::SalesTax, ::addSalesTaxes, { s, r -> getSalesTaxes { size = s; revision = r } }, ::getSalesTax,
                ::updateSalesTaxes, ::deleteSalesTaxes)
        }
    }

    @Test
    fun scoConfigurations() = withStandIn {
        client.scoConfigurations.run {
            crud(::ScoConfiguration, ::addScoConfigurations, { s, r -> getScoConfigurations { size = s; revision = r } },
                ::getScoConfiguration, ::updateScoConfigurations, ::deleteReceiptLayoutConfigurations_1,
                ::updateScoConfiguration, ::deleteScoConfiguration)
        }
    }

    @Test
    fun sectors() = withStandIn {
        client.sectors.run {
            crud(::Sector, ::addSectors, { s, r -> getSectors { size = s; revision = r } }, ::getSector,
                ::updateSectors, ::deleteSectors)
        }
    }

    @Test
    fun specialPriceConfigurations() = withStandIn {
        client.specialPriceConfigurations.run {
            val ids = crud(::SpecialPriceConfiguration, ::addSpecialPriceConfigurations,
                { s, r -> getSpecialPriceConfigurations { size = s; revision = r } }, ::getSpecialPriceConfiguration,
                ::updateSpecialPriceConfigurations, ::deleteSpecialPriceConfigurations)
            raw("specialPriceConfigurations/${ids[0]}/specialPrices", """[{"id": "p1"}, {"id": "p2"}]""")
            // getSpecialPrices returns a plain list rather than a page, so its size is the count
            // of seeded entries, 2.
            assertEquals(2, getSpecialPrices(ids[0]).size)
        }
    }

    @Test
    fun statistics() = withStandIn {
        for (name in listOf("financialAccounting", "revenueData", "revenueDataForCustomerGroups", "revenueDataHourly",
            "sectorRevenueByMonth", "topSeller")) raw("statistics/$name", "{}")
        // The statistic models have no members, so a decoded answer from the stored path (a missing
        // one throws) is what can be checked.
        client.statistics.run {
            assertNotNull(getFinancialAccountingData())
            assertNotNull(getRevenue())
            assertNotNull(getRevenueForCustomerGroups())
            assertNotNull(getRevenueHourly())
            assertNotNull(getSectorRevenueByMonth())
            assertNotNull(getTopSeller())
        }
    }

    @Test
    fun stockAdjustments() = withStandIn {
        client.stockAdjustments.run {
            val id = crud(::StockAdjustment, ::addStockAdjustments, { s, r -> getStockAdjustments { size = s; revision = r } },
                ::getStockAdjustment, updateOne = ::updateStockAdjustment)[0]
            // Booking must leave a true book flag in the stored adjustment.
            bookStockAdjustment(id)
            assertTrue(raw("stockAdjustments/$id").contains("\"book\":true"))

            // Two empty items are added, and their assigned ids are kept for the get below.
            val items = addStockAdjustmentItems(id, listOf(StockAdjustmentItem(), StockAdjustmentItem())).map { it.id!! }
            // Two items at one per page give two pages.
            assertEquals(2, getStockAdjustmentItems(id) { size = 1 }!!.pagesTotal)
            assertEquals(StockAdjustmentItem(items[0]), getStockAdjustmentItem(id, items[0]))
            // The bulk update is given an id that was never added and returns it, so it also
            // creates items.
            assertEquals(listOf("p1"), updateStockAdjustmentItems(id, listOf(StockAdjustmentItem("p1"))).map { it.id })
            updateStockAdjustmentItem(id, "p2", StockAdjustmentItem())
            // Four items now exist: the two added ones, p1 from the bulk update and p2 from the
            // single update, which created p2 because it was absent.
            assertEquals(4, getStockAdjustmentItems(id)!!.results.size)
            deleteStockAdjustmentItem(id, "p2")
            // The deleted item can still be read through raw and carries the deleted flag, so
            // deletion here marks the record instead of removing it.
            assertTrue(raw("stockAdjustments/$id/items/p2").contains(deleted))
        }
    }

    @Test
    fun stockOrders() = withStandIn {
        client.stockOrders.run {
            val ids = crud(::StockOrder, ::addStockOrders, { s, r -> getStockOrders { size = s; revision = r } },
                ::getStockOrder, updateOne = ::updateStockOrder)
            // Book goes to the first order and finalize to the second, so each flag is read from
            // its own record.
            bookStockOrder(ids[0])
            finalizeStockOrder(ids[1])
            assertTrue(raw("stockOrders/${ids[0]}").contains("\"book\":true"))
            assertTrue(raw("stockOrders/${ids[1]}").contains("\"finalize\":true"))

            // Items hang under the booked order and follow the same count as for stock
            // adjustments: 2 added + p1 + p2 = 4 before the delete, which leaves p2 flagged rather
            // than gone.
            val id = ids[0]
            val items = addStockOrderItems(id, listOf(StockOrderItem(), StockOrderItem())).map { it.id!! }
            assertEquals(2, getStockOrderItems(id) { size = 1 }!!.pagesTotal)
            assertEquals(StockOrderItem(items[0]), getStockOrderItem(id, items[0]))
            assertEquals(listOf("p1"), updateStockOrderItems(id, listOf(StockOrderItem("p1"))).map { it.id })
            updateStockOrderItem(id, "p2", StockOrderItem())
            assertEquals(4, getStockOrderItems(id)!!.results.size)
            deleteStockOrderItem(id, "p2")
            assertTrue(raw("stockOrders/$id/items/p2").contains(deleted))
        }
    }
}
