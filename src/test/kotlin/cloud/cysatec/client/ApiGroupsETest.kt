/*
 * Tests the groups from stock receipts to vouchers. Each base record is built with crud, then
 * nested items and actions are exercised on the first returned id. Many steps compare raw
 * snapshots of a record taken before and after a call, which shows a write reached the store even
 * when its return value is not inspected. Tickets and voucher transactions are seeded with raw,
 * and revision values are compared to show that later writes carry higher revisions than earlier
 * ones.
 */
package cloud.cysatec.client

import cloud.cysatec.model.Attendance
import cloud.cysatec.model.CreationTask
import cloud.cysatec.model.EntryGate
import cloud.cysatec.model.Event
import cloud.cysatec.model.StockReceipt
import cloud.cysatec.model.StockReceiptItem
import cloud.cysatec.model.StoreOrder
import cloud.cysatec.model.StoreOrderItem
import cloud.cysatec.model.Supplier
import cloud.cysatec.model.Tag
import cloud.cysatec.model.Ticket
import cloud.cysatec.model.TicketDefinition
import cloud.cysatec.model.TimeTrackingEntity
import cloud.cysatec.model.TimeTrackingEntry
import cloud.cysatec.model.User
import cloud.cysatec.model.UserRole
import cloud.cysatec.model.Voucher
import cloud.cysatec.model.VoucherConfiguration
import cloud.cysatec.model.VoucherTransaction
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

class ApiGroupsETest {

    @Test
    fun stockReceipts() = withStandIn {
        client.stockReceipts.run {
            // Stock receipts take no bulk update or deletes, so only the single update is passed,
            // by name, and the first id is kept.
            val r = crud(::StockReceipt, ::addStockReceipts, { s, v -> getStockReceipts { size = s; revision = v } }, ::getStockReceipt,
                updateOne = ::updateStockReceipt)[0]
            // Items added with caller-chosen ids keep them, so p1 and p2 come back in order.
            assertEquals(listOf("p1", "p2"), addStockReceiptItems(r, listOf(StockReceiptItem("p1"), StockReceiptItem("p2"))).map { it.id })
            // This snapshot of the stored p2 must be taken before the bulk update, because the
            // inequality check after it compares against it.
            val p2 = raw("stockReceipts/$r/items/p2")
            assertEquals(listOf("p2"), updateStockReceiptItems(r, listOf(StockReceiptItem("p2"))).map { it.id })
            assertNotEquals(p2, raw("stockReceipts/$r/items/p2"))
            // p3 was never added, so this single update creates it, as the get after it shows.
            updateStockReceiptItem(r, "p3", StockReceiptItem())
            assertEquals(StockReceiptItem("p3"), getStockReceiptItem(r, "p3"))
            deleteStockReceiptItem(r, "p1")
            // A page of size 5 holds every item. p1 is gone after its delete, which leaves p2 and
            // p3 in that order.
            assertEquals(listOf("p2", "p3"), getStockReceiptItems(r) { size = 5 }!!.results.map { it.id })
            bookStockReceipt(r)
            // The booking is checked as a true book flag in the stored receipt.
            assertTrue(raw("stockReceipts/$r").contains("\"book\":true"))
        }
    }

    @Test
    fun storeOrders() = withStandIn {
        client.storeOrders.run {
            val o = crud(::StoreOrder, ::addStoreOrders, { s, v -> getStoreOrders { size = s; revision = v } }, ::getStoreOrder,
                updateOne = ::updateStoreOrder)[0]
            // Store order items follow the same steps as stock receipt items: caller ids kept, the
            // snapshot differing after the bulk update, p3 created by a single update and p1
            // dropped from the list.
            assertEquals(listOf("p1", "p2"), addStoreOrderItems(o, listOf(StoreOrderItem("p1"), StoreOrderItem("p2"))).map { it.id })
            val p2 = raw("storeOrders/$o/items/p2")
            assertEquals(listOf("p2"), updateStoreOrderItems(o, listOf(StoreOrderItem("p2"))).map { it.id })
            assertNotEquals(p2, raw("storeOrders/$o/items/p2"))
            updateStoreOrderItem(o, "p3", StoreOrderItem())
            assertEquals(StoreOrderItem("p3"), getStoreOrderItem(o, "p3"))
            deleteStoreOrderItem(o, "p1")
            assertEquals(listOf("p2", "p3"), getStoreOrderItems(o) { size = 5 }!!.results.map { it.id })
            orderStoreOrder(o)
            // The order action leaves a true order flag on the stored record.
            assertTrue(raw("storeOrders/$o").contains("\"order\":true"))
        }
    }

    @Test
    fun suppliers() = withStandIn {
        client.suppliers.run {
            crud(::Supplier, ::addSuppliers, { s, v -> getSuppliers { size = s; revision = v } }, ::getSupplier, ::updateSuppliers, ::deleteSuppliers)
        }
    }

    @Test
    fun tags() = withStandIn {
        client.tags.run {
            crud(::Tag, ::addTags, { s, v -> getTags { size = s; revision = v } }, ::getTag, ::updateTags, ::deleteTags, ::updateTag, ::deleteTag)
        }
    }

    @Test
    fun ticketing() = withStandIn {
        client.ticketing.run {
            // addTicketDefinitions also takes a trailing block, so it is wrapped in a lambda with
            // an empty block to fit crud's add slot; the single delete is passed by name with no
            // single update.
            crud(::TicketDefinition, { addTicketDefinitions(it) {} }, { s, v -> getTicketDefinitions { size = s; revision = v } },
                ::getTicketDefinition, ::updateTicketDefinitions, ::deleteTicketDefinitions, deleteOne = ::deleteTicketDefinition)
            // Events have no bulk delete, so the single update and single delete are passed by
            // name.
            crud(::Event, ::addEvents, { s, v -> getEvents { size = s; revision = v } }, ::getEvent, ::updateEvents,
                updateOne = ::updateEvent, deleteOne = ::deleteEvent)
            crud(::EntryGate, ::addEntryGates, { s, v -> getEntryGates { size = s; revision = v } }, ::getEntryGate,
                ::updateEntryGates, ::deleteEntryGates)
            // Attendances use addOrUpdateAttendances for both the add slot and the bulk update
            // slot, and cancelAttendance fills the single delete.
            crud(::Attendance, ::addOrUpdateAttendances, { s, v -> getAttendances { size = s; revision = v } }, ::getAttendance,
                ::addOrUpdateAttendances, deleteOne = ::cancelAttendance)

            // The added creation task must be the only one listed, and it is stored under
            // ticketCreation/<id> with its id in the JSON.
            val task = addCreationTask(CreationTask()).id!!
            assertEquals(1, getCreationTasks()!!.results.size)
            assertTrue(raw("ticketCreation/$task").contains(task))

            // Tickets have no add call, so one is seeded. Each later raw snapshot shows that
            // update, unlock and lock each change the stored ticket.
            raw("tickets", """[{"id": "T1"}]""")
            assertEquals(listOf(Ticket("T1")), getTickets { size = 5 }!!.results)
            val stored = raw("tickets/T1")
            updateTicket("T1") { firstName = "Ann" }
            val updated = raw("tickets/T1")
            assertNotEquals(stored, updated)
            unlockTicket("T1")
            assertNotEquals(updated, raw("tickets/T1"))
            lockTicket("T1")
            // After lockTicket, the stored ticket carries the deleted flag.
            assertTrue(raw("tickets/T1").contains("\"deleted\":true"))
        }
    }

    @Test
    fun timeTracking() = withStandIn {
        client.timeTracking.run {
            // Time tracking entities and entries support only add, list and get, so crud gets four
            // operations for each.
            crud(::TimeTrackingEntity, ::addTimeTrackingEntities, { s, v -> getTimeTrackingEntities { size = s; revision = v } },
                ::getTimeTrackingEntity)
            crud(::TimeTrackingEntry, ::addTimeTrackingEntries, { s, v -> getTimeTrackingEntries { size = s; revision = v } },
                ::getTimeTrackingEntry)
        }
    }

    @Test
    fun userRoles() = withStandIn {
        client.userRoles.run {
            crud(::UserRole, ::addUserRoles, { s, v -> getUserRoles { size = s; revision = v } }, ::getUserRole,
                ::updateUserRoles, ::deleteUserRoles, ::updateUserRole, ::deleteUserRole)
        }
    }

    @Test
    fun users() = withStandIn {
        client.users.run {
            crud(::User, ::addUsers, { s, v -> getUsers { size = s; revision = v } }, ::getUser, ::updateUsers, ::deleteUsers, ::updateUser, ::deleteUser)
        }
    }

    @Test
    fun voucherConfigurations() = withStandIn {
        client.voucherConfigurations.run {
            crud(::VoucherConfiguration, ::addVoucherConfigurations, { s, v -> getVoucherConfigurations { size = s; revision = v } },
                ::getVoucherConfiguration, ::updateVoucherConfigurations, ::deleteVoucherConfigurations,
                ::updateVoucherConfiguration, ::deleteVoucherConfiguration)
        }
    }

    @Test
    fun voucherTransactions() = withStandIn {
        client.voucherTransactions.run {
            // Seeded in order, t1 and t2 receive 1 and 2 in their second field. Size 1 then gives
            // two pages, and revision 1 keeps only t2.
            raw("voucherTransactions", """[{"id": "t1"}, {"id": "t2"}]""")
            assertEquals(2, getVoucherTransactions { size = 1 }!!.pagesTotal)
            assertEquals(listOf(VoucherTransaction("t2", 2)), getVoucherTransactions { revision = 1 }!!.results)
            assertEquals(VoucherTransaction("t1", 1), getVoucherTransaction("t1"))
        }
    }

    @Test
    fun vouchers() = withStandIn {
        client.vouchers.run {
            val v = crud(::Voucher, ::addVouchers, { s, r -> getVouchers { size = s; revision = r } }, ::getVoucher,
                ::updateVouchers, ::deleteVouchers, ::updateVoucher, ::deleteVoucher)[0]
            // Two transactions are added to the first voucher. With one per page, the first page
            // must equal a direct get of t[0].
            val t = addVoucherVoucherTransactions(v, listOf(VoucherTransaction(), VoucherTransaction())).map { it.id!! }
            val page = getVoucherVoucherTransactions(v) { size = 1 }
            assertEquals(2, page.pagesTotal)
            assertEquals(listOf(getVoucherVoucherTransaction(v, t[0])), page.results)
            // This is the revision of the later-added transaction, read before any update; it is
            // the value that later revisions must exceed.
            val last = getVoucherVoucherTransaction(v, t[1]).revision!!
            assertEquals(listOf(t[1]), updateVoucherVoucherTransactions(v, listOf(VoucherTransaction(t[1]))).map { it.id })
            updateVoucherVoucherTransaction(v, t[0], VoucherTransaction(t[0]))
            // Both transactions, one updated in bulk and one singly, must now carry revisions
            // above that value, so each write raises the revision.
            assertTrue(t.all { getVoucherVoucherTransaction(v, it).revision!! > last })
            voidVoucherVoucherTransaction(v, t[0])
            // Voiding leaves a true void flag on the stored transaction.
            assertTrue(raw("vouchers/$v/transactions/${t[0]}").contains("\"void\":true"))
        }
    }
}
