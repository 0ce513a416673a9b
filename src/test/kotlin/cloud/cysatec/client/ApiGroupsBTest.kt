package cloud.cysatec.client

import cloud.cysatec.model.DeliveryNote
import cloud.cysatec.model.DeviceConfigurationVariable
import cloud.cysatec.model.DiscountConfiguration
import cloud.cysatec.model.DiscountLevel
import cloud.cysatec.model.DispatchNotification
import cloud.cysatec.model.DispatchNotificationItem
import cloud.cysatec.model.EconomicZone
import cloud.cysatec.model.ExternalForm
import cloud.cysatec.model.ExternalSystemCall
import cloud.cysatec.model.FiscalUnit
import cloud.cysatec.model.Image
import cloud.cysatec.model.InfoText
import cloud.cysatec.model.Inventory
import cloud.cysatec.model.InventoryList
import cloud.cysatec.model.InventoryListItem
import cloud.cysatec.model.ItemSequence
import cloud.cysatec.model.Language
import cloud.cysatec.stub.StandInServer
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

class ApiGroupsBTest {

    @Test
    fun deliveryNotes() = withStandIn {
        client.deliveryNotes.run {
            // Only four arguments are given, so no update or delete runs. ids[0] and ids[1] are
            // used below, so crud must return at least two ids.
            val ids = crud(::DeliveryNote, ::addDeliveryNotes, { s, r -> getDeliveryNotes { size = s; revision = r } }, ::getDeliveryNote)
            bookDeliveryNote(ids[0])
            finalizeDeliveryNote(ids[1])
            // Each note's stored JSON must show the flag its call set: book on the first, finalize
            // on the second. The match is on compact JSON with no space after the colon.
            assertTrue(raw("deliveryNotes/${ids[0]}").contains("\"book\":true"))
            assertTrue(raw("deliveryNotes/${ids[1]}").contains("\"finalize\":true"))
            // Item i1 is placed under the first note's items path, so the nested get finds it by
            // both ids.
            raw("deliveryNotes/${ids[0]}/items", """[{"id": "i1"}]""")
            assertEquals("i1", getDeliveryNoteItem(ids[0], "i1").id)
        }
    }

    @Test
    fun deviceConfigurationVariables() = withStandIn {
        client.deviceConfigurationVariables.run {
            crud(::DeviceConfigurationVariable, ::addDeviceConfigurationVariables,
                { s, r -> getDeviceConfigurationVariables { size = s; revision = r } }, ::getDeviceConfigurationVariable,
                ::updateDeviceConfigurationVariables, ::deleteDeviceConfigurationVariables, deleteOne = ::deleteDeviceConfigurationVariable)
        }
    }

    @Test
    fun discountConfigurations() = withStandIn {
        client.discountConfigurations.run {
            // Additions go through addDiscountConfigurationDiscounts. The first returned id
            // becomes c, the parent of the discount level run below.
            val c = crud(::DiscountConfiguration, ::addDiscountConfigurationDiscounts, { s, r -> getDiscountConfigurations { size = s; revision = r } },
                ::getDiscountConfiguration, ::updateDiscountConfigurations, updateOne = ::updateDiscountConfiguration)[0]
            // Every level call takes c first, so lambdas fit them to crud's slots. The single
            // update takes both id and model.
            crud(::DiscountLevel, { addDiscountConfigurationDiscountLevels(c, it) },
                { s, r -> getDiscountConfigurationDiscountLevels(c) { size = s; revision = r } }, { getDiscountConfigurationDiscountLevel(c, it) },
                { updateDiscountConfigurationDiscountLevels(c, it) }, { deleteDiscountConfigurationDiscountLevels(c, it) },
                { id, m -> updateDiscountConfigurationDiscountLevel(c, id, m) }, { deleteDiscountConfigurationDiscountLevel(c, it) })
            // l1 goes to the top-level discountLevels path, apart from the levels under c.
            raw("discountLevels", """[{"id": "l1"}]""")
            assertEquals("l1", getDiscountLevel("l1").id)
            // Only l1 is listed, so no level handled under c shows up at the top level after crud.
            assertEquals(listOf("l1"), getDiscountLevels { size = 5 }!!.results.map { it.id })
        }
    }

    @Test
    fun dispatchNotifications() = withStandIn {
        client.dispatchNotifications.run {
            // Only add, list, get, single update and single delete are passed. The second id
            // becomes the parent n.
            val n = crud(::DispatchNotification, ::addDispatchNotifications, { s, r -> getDispatchNotifications { size = s; revision = r } },
                ::getDispatchNotification, updateOne = ::updateDispatchNotification, deleteOne = ::deleteDispatchNotification)[1]
            bookDispatchNotification(n)
            assertTrue(raw("dispatchNotifications/$n").contains("\"book\":true"))
            // Two new items come back with ids; the !! fails the test if either id is null.
            val items = addDispatchNotificationItems(n, listOf(DispatchNotificationItem(), DispatchNotificationItem())).map { it.id!! }
            assertEquals(items, getDispatchNotificationItems(n) { size = 5 }!!.results.map { it.id })
            // The bulk update returns one result per item sent, here only items[0].
            assertEquals(items.take(1), updateDispatchNotificationItems(n, listOf(DispatchNotificationItem(items[0]))).map { it.id })
            assertEquals(items[0], getDispatchNotificationItem(n, items[0]).id)
            // i3 was never added, yet the get below finds it after this update.
            updateDispatchNotificationItem(n, "i3", DispatchNotificationItem())
            assertEquals("i3", getDispatchNotificationItem(n, "i3").id)
            deleteDispatchNotificationItem(n, items[0])
            // After items[0] is deleted, the list holds items[1] and then i3. Order is kept, and
            // the item made by update comes last.
            assertEquals(listOf(items[1], "i3"), getDispatchNotificationItems(n)!!.results.map { it.id })
        }
    }

    @Test
    fun economicZones() = withStandIn {
        client.economicZones.run {
            crud(::EconomicZone, ::addEconomicZones, { s, r -> getEconomicZones { size = s; revision = r } }, ::getEconomicZone,
                ::updateEconomicZones, ::deleteEconomicZones)
        }
    }

    @Test
    fun externalForm() = withStandIn {
        client.externalForm.run {
            crud(::ExternalForm, ::addExternalForms, { s, r -> getExternalForms { size = s; revision = r } }, ::getExternalForm,
                ::updateExternalForms, { deleteExternalForms(it) }, ::updateExternalForm, ::deleteExternalForm)
        }
    }

    @Test
    fun externalSystemCalls() = withStandIn {
        client.externalSystemCalls.run {
            crud(::ExternalSystemCall, ::addExternalSystemCalls, { s, r -> getExternalSystemCalls { size = s; revision = r } }, ::getExternalSystemCall,
                ::updateExternalSystemCalls, ::deleteExternalSystemCalls, ::updateExternalSystemCall, ::deleteExternalSystemCall)
        }
    }

    @Test
    fun fiscalUnits() = withStandIn {
        client.fiscalUnits.run {
            // No deletes are passed; updateOne is named because the bulk delete slot before it is
            // skipped.
            crud(::FiscalUnit, ::addFiscalUnits, { s, r -> getFiscalUnits { size = s; revision = r } }, ::getFiscalUnit,
                ::updateFiscalUnits, updateOne = ::updateFiscalUnit)
        }
    }

    @Test
    fun images() = withStandIn {
        client.images.run {
            crud(::Image, ::addImages, { s, r -> getImages { size = s; revision = r } }, ::getImage,
                ::updateImages, ::deleteImages, ::updateImage, ::deleteImage)
        }
    }

    @Test
    fun infoTexts() = withStandIn {
        client.infoTexts.run {
            crud(::InfoText, ::addInfoTexts, { s, r -> getInfoTexts { size = s; revision = r } }, ::getInfoText,
                ::updateInfoTexts, ::deleteInfoTexts)
        }
    }

    @Test
    fun inventories() = withStandIn {
        client.inventories.run {
            // After the get, only the single update and delete are passed, both named. The second
            // id becomes inv.
            val inv = crud(::Inventory, ::addInventories, { s, r -> getInventories { size = s; revision = r } }, ::getInventory,
                updateOne = ::updateInventory, deleteOne = ::deleteInventory)[1]
            raw("inventories/$inv/inventoryLists", """[{"id": "l1"}]""")
            // This list call takes its query settings as it rather than as a receiver, here a page
            // size of 5.
            assertEquals(listOf(InventoryList("l1")), getInventoryLists(inv) { it.size = 5 }!!.results)
            assertEquals("l1", getInventoryList(inv, "l1").id)
            // l2 was never added, yet the get below finds it after this update.
            updateInventoryList(inv, "l2", InventoryList())
            assertEquals("l2", getInventoryList(inv, "l2").id)
            bookInventoryList(inv, "l1")
            assertTrue(raw("inventories/$inv/inventoryLists/l1").contains("\"book\":true"))
            val items = addInventoryListItems(inv, "l1", listOf(InventoryListItem(), InventoryListItem())).map { it.id!! }
            assertEquals(items, getInventoryListItems(inv, "l1") { it.size = 5 }!!.results.map { it.id })
            assertEquals(items.take(1), updateInventoryListItems(inv, "l1", listOf(InventoryListItem(items[0]))).map { it.id })
            assertEquals(items[0], getInventoryListItem(inv, "l1", items[0]).id)
            // As with lists, updating the unknown item p3 makes it readable.
            updateInventoryListItem(inv, "l1", "p3", InventoryListItem())
            assertEquals("p3", getInventoryListItem(inv, "l1", "p3").id)
            deleteInventoryListItem(inv, "l1", items[0])
            // Deleting items[0] leaves items[1] and then p3.
            assertEquals(listOf(items[1], "p3"), getInventoryListItems(inv, "l1")!!.results.map { it.id })
        }
    }

    @Test
    fun itemSequences() = withStandIn {
        client.itemSequences.run {
            crud(::ItemSequence, ::addItemSequences, { s, r -> getItemSequences { size = s; revision = r } }, ::getItemSequence,
                ::updateItemSequences, ::deleteItemSequences, ::updateItemSequence, ::deleteItemSequence)
        }
    }

    @Test
    fun koronaAccount() = withStandIn {
        client.koronaAccount.run {
            // No id is passed, and the account returned must carry StandInServer.DEFAULT_ACCOUNT.
            assertEquals(StandInServer.DEFAULT_ACCOUNT, getKoronaAccount().id)
            assertNotNull(getAccountMaxRevisions())
            // Only non-null results are checked for max revisions and for the Elster export with
            // unencrypted set.
            assertNotNull(getElsterExportData { unencrypted = true })
        }
    }

    @Test
    fun languages() = withStandIn {
        client.languages.run {
            crud(::Language, ::addLanguages, { s, r -> getLanguages { size = s; revision = r } }, ::getLanguage,
                ::updateLanguages, ::deleteLanguages, ::updateLanguage, ::deleteLanguage)
        }
    }
}
