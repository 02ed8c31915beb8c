/*
 * Client-side setup for the banking mod: registers HUD renderers, a model-loading filter, entity
 * and block entity renderers, and a receiver for most server-to-client packet ids. Receivers
 * decode their payload in a fixed field order that must mirror the sender and copy the values into
 * locals. They then pass a lambda to client.execute that either builds a new screen and hands it
 * to method_1507, or forwards the data to a matching screen type held in field_1755. Response
 * packets are dropped when field_1755 holds no matching screen type. Trailing fields guarded by
 * isReadable fall back to defaults when the payload ends early.
 */
package com.banking.mod;

import com.banking.mod.block.BankSignBlockEntities;
import com.banking.mod.block.BankVaultBlockEntities;
import com.banking.mod.block.BankVaultBlockEntity;
import com.banking.mod.client.AtmLocatorHud;
import com.banking.mod.client.CardHudRenderer;
import com.banking.mod.client.render.BankSignRenderer;
import com.banking.mod.client.render.BankVaultRenderer;
import com.banking.mod.client.renderer.BankTellerRenderer;
import com.banking.mod.client.renderer.ShopkeeperRenderer;
import com.banking.mod.client.screen.AccountOverviewScreen;
import com.banking.mod.client.screen.AtmScreen;
import com.banking.mod.client.screen.BankDashboardScreen;
import com.banking.mod.client.screen.BankManagementScreen;
import com.banking.mod.client.screen.BankTellerScreen;
import com.banking.mod.client.screen.BusinessOverviewScreen;
import com.banking.mod.client.screen.ChequeBookScreen;
import com.banking.mod.client.screen.ChequeScreen;
import com.banking.mod.client.screen.NetworkConfiguratorScreen;
import com.banking.mod.client.screen.ShopScreen;
import com.banking.mod.client.screen.TransactionHistoryScreen;
import com.banking.mod.network.PacketIds;
import com.banking.mod.network.ShopPacketIds;

import dev.felnull.specialmodelloader.api.event.SpecialModelLoaderEvents;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2586;

/**
 * Implements ClientModInitializer, so Fabric calls onInitializeClient once at client startup; the
 * class keeps no state of its own.
 */
public class BankingModClient implements ClientModInitializer {

    /**
     * All registration happens here. registerGlobalReceiver binds each packet id for every later
     * connection rather than for a single one.
     */
    @Override
    public void onInitializeClient() {
        // Card HUD
        CardHudRenderer.register();

        // ATM Locator HUD
        AtmLocatorHud.register();
        // The payload is four ints: three coordinates, then one that is dropped. They are copied
        // into locals inside the handler, and AtmLocatorHud.activate runs later through
        // client.execute, so the lambda never touches the buffer.
        ClientPlayNetworking.registerGlobalReceiver(PacketIds.ATM_LOCATOR_RESPONSE, (client, handler, buf, responseSender) -> {
            int x = buf.readInt();
            int y = buf.readInt();
            int z = buf.readInt();
            buf.readInt(); // unused, consumed to keep the buffer aligned
            client.execute(() -> AtmLocatorHud.activate(x, y, z));
        });

        // Special model loader — only load models from our namespace
        SpecialModelLoaderEvents.LOAD_SCOPE
            .register(location -> "mc-banking".equals(location.method_12836()));

        // Entity renderers
        EntityRendererRegistry.register(BankingMod.TELLER_ENTITY_TYPE, BankTellerRenderer::new);
        EntityRendererRegistry.register(BankingMod.SHOPKEEPER_ENTITY_TYPE, ShopkeeperRenderer::new);

        // Bank vault block entity renderers
        BlockEntityRendererRegistry.register(BankVaultBlockEntities.SMALL_VAULT,  BankVaultRenderer::new);
        // Small, medium and large vaults share one BankVaultRenderer constructor, so a change to
        // that renderer affects all three vault types.
        BlockEntityRendererRegistry.register(BankVaultBlockEntities.MEDIUM_VAULT, BankVaultRenderer::new);
        BlockEntityRendererRegistry.register(BankVaultBlockEntities.LARGE_VAULT,  BankVaultRenderer::new);
        BlockEntityRendererRegistry.register(BankSignBlockEntities.BANK_SIGN, BankSignRenderer::new);

        // Vault display sync
        ClientPlayNetworking.registerGlobalReceiver(PacketIds.VAULT_SYNC, (client, handler, buf, responseSender) -> {
            // The layout is a position from method_10811, a long stored value, then an int color.
            // Nothing is updated if field_1687 is null or if method_8321 at that position gives
            // anything other than a BankVaultBlockEntity, such as when no vault is there.
            class_2338 pos = buf.method_10811();
            long stored  = buf.readLong();
            int  color   = buf.readInt();
            client.execute(() -> {
                if (client.field_1687 != null) {
                    class_2586 be = client.field_1687.method_8321(pos);
                    if (be instanceof BankVaultBlockEntity vault) {
                        // Both fields are overwritten on every sync with no merging, so the most
                        // recent packet wins.
                        vault.clientStored = stored;
                        vault.clientColor  = color;
                    }
                }
            });
        });

        // Teller screen
        ClientPlayNetworking.registerGlobalReceiver(PacketIds.OPEN_TELLER_SCREEN, (client, handler, buf, responseSender) -> {
            // The field order is fixed: teller name, bank name, biome, balance, savings, account
            // id, then the frozen, hasCard and hasAccount flags. If the sender changes this order
            // without matching changes here, every later value shifts.
            String tellerName = buf.method_19772();
            String bankName   = buf.method_19772();
            String biome      = buf.method_19772();
            long balance      = buf.readLong();
            long savings      = buf.readLong();
            String accountId  = buf.method_19772();
            boolean frozen    = buf.readBoolean();
            boolean hasCard   = buf.readBoolean();
            boolean hasAccount = buf.readBoolean();
            // Bounty is an optional trailing long. A payload that ends right after hasAccount
            // gives 0.
            long bounty = buf.isReadable() ? buf.readLong() : 0L;
            // Each packet builds a new BankTellerScreen for method_1507, so nothing is carried
            // over from an earlier teller screen.
            client.execute(() -> client.method_1507(
                new BankTellerScreen(tellerName, bankName, biome, balance, savings, accountId, frozen, hasCard, hasAccount, bounty)));
        });

        ClientPlayNetworking.registerGlobalReceiver(PacketIds.TELLER_RESPONSE, (client, handler, buf, responseSender) -> {
            // Both screen types get the same message, balance and savings triple. The teller check
            // comes first, so only one screen is notified.
            String msg        = buf.method_19772();
            long balance      = buf.readLong();
            long savings      = buf.readLong();
            client.execute(() -> {
                // The response is only applied if the teller screen or the account overview is still
                // open. If the player has closed it, the update is discarded.
                if (client.field_1755 instanceof BankTellerScreen s) s.onResponse(msg, balance, savings);
                else if (client.field_1755 instanceof AccountOverviewScreen o) o.onActionResponse(msg, balance, savings);
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(PacketIds.CARD_ISSUED, (client, handler, buf, responseSender) -> {
            // Only the message string reaches the screen, and only when field_1755 holds a
            // BankTellerScreen; otherwise the notice is lost.
            String msg      = buf.method_19772();
            buf.readBoolean(); // unused, consumed to keep the buffer aligned
            client.execute(() -> {
                if (client.field_1755 instanceof BankTellerScreen s) s.onCardIssued(msg);
            });
        });

        // ATM screen
        ClientPlayNetworking.registerGlobalReceiver(PacketIds.OPEN_ATM_SCREEN, (client, handler, buf, responseSender) -> {
            // The first seven fields are mandatory; from atmFee on, each field is read only while
            // bytes remain. A payload that stops after hasPin opens the screen with zero fee, held
            // amount and hold ticks, inBankZone false, bankColor 0xFFD700, an empty emoji and
            // rating name, and distressed false.
            String bankName   = buf.method_19772();
            String biome      = buf.method_19772();
            long balance      = buf.readLong();
            long savings      = buf.readLong();
            String accountId  = buf.method_19772();
            boolean frozen    = buf.readBoolean();
            boolean hasPin    = buf.readBoolean();
            long atmFee       = buf.isReadable() ? buf.readLong() : 0L;
            long heldAmt      = buf.isReadable() ? buf.readLong() : 0L;
            long holdTicks    = buf.isReadable() ? buf.readLong() : 0L;
            // The && short-circuits, so readBoolean is called only when a byte remains; a missing
            // field becomes false instead of throwing.
            boolean inBankZone = buf.isReadable() && buf.readBoolean();
            int bankColor = buf.isReadable() ? buf.readInt() : 0xFFD700;
            String bankEmoji = buf.isReadable() ? buf.method_19772() : "";
            String bankRatingName = buf.isReadable() ? buf.method_19772() : "";
            boolean distressed = buf.isReadable() && buf.readBoolean();
            client.execute(() -> client.method_1507(
                new AtmScreen(bankName, biome, balance, savings, accountId, frozen, hasPin, atmFee, heldAmt, holdTicks, inBankZone, bankColor, bankEmoji, bankRatingName, distressed)));
        });

        ClientPlayNetworking.registerGlobalReceiver(PacketIds.ATM_RESPONSE, (client, handler, buf, responseSender) -> {
            String msg        = buf.method_19772();
            long balance      = buf.readLong();
            long savings      = buf.readLong();
            // A held amount of -1 means the field was not sent. In that case updateHeld is skipped
            // and the screen keeps its current held state. A real negative amount would be skipped
            // the same way.
            long heldAmt      = buf.isReadable() ? buf.readLong() : -1L;
            // holdTicks defaults to 0, but it has no effect when heldAmt was absent, because
            // updateHeld is its only consumer here.
            long holdTicks    = buf.isReadable() ? buf.readLong() : 0L;
            client.execute(() -> {
                if (client.field_1755 instanceof AtmScreen s) {
                    // When a held amount was sent, updateHeld runs before onResponse, so the held
                    // state is already applied when the message and balances are handled.
                    if (heldAmt >= 0) s.updateHeld(heldAmt, holdTicks);
                    s.onResponse(msg, balance, savings);
                }
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(PacketIds.ATM_PIN_RESULT, (client, handler, buf, responseSender) -> {
            // The layout is a boolean followed by balance and savings. They go to onPinResult
            // whether the PIN was correct or not, but only while an AtmScreen is in field_1755.
            boolean correct   = buf.readBoolean();
            long balance      = buf.readLong();
            long savings      = buf.readLong();
            client.execute(() -> {
                if (client.field_1755 instanceof AtmScreen s) {
                    s.onPinResult(correct, balance, savings);
                }
            });
        });

        // Dashboard open — opens screen and immediately populates data
        ClientPlayNetworking.registerGlobalReceiver(PacketIds.OPEN_DASHBOARD, (client, handler, buf, responseSender) -> {
            // syncAreas runs on the new screen before it is handed to method_1507. The JSON string
            // is passed through without any parsing here.
            String areaJson = buf.method_19772();
            client.execute(() -> {
                BankDashboardScreen screen = new BankDashboardScreen();
                screen.syncAreas(areaJson);
                client.method_1507(screen);
            });
        });

        // Dashboard area sync
        ClientPlayNetworking.registerGlobalReceiver(PacketIds.DASHBOARD_SYNC, (client, handler, buf, responseSender) -> {
            // Unlike OPEN_DASHBOARD, this never creates a screen. The JSON reaches syncAreas only
            // if a BankDashboardScreen is already in field_1755.
            String areaJson = buf.method_19772();
            client.execute(() -> {
                if (client.field_1755 instanceof BankDashboardScreen s) s.syncAreas(areaJson);
            });
        });

        // Dashboard client list
        ClientPlayNetworking.registerGlobalReceiver(PacketIds.DASHBOARD_CLIENTS_RESPONSE,
                (client, handler, buf, responseSender) -> {
                // Each of the count entries has ten fields in fixed order, split across ten
                // parallel lists so that index i in every list describes the same client. A count
                // of 0 or less skips the loop and sends ten empty lists.
                int count = buf.readInt();
                List<String> names = new ArrayList<>();
                List<String> accountIds = new ArrayList<>();
                List<Long> balances = new ArrayList<>();
                List<Long> savings = new ArrayList<>();
                List<Boolean> frozenFlags = new ArrayList<>();
                List<Boolean> loanFlags = new ArrayList<>();
                List<Long> loanAmounts = new ArrayList<>();
                List<Long> portfolios = new ArrayList<>();
                List<Integer> fraudStrikes = new ArrayList<>();
                List<Long> bounties = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    names.add(buf.method_19772());
                    accountIds.add(buf.method_19772());
                    balances.add(buf.readLong());
                    savings.add(buf.readLong());
                    frozenFlags.add(buf.readBoolean());
                    loanFlags.add(buf.readBoolean());
                    loanAmounts.add(buf.readLong());
                    portfolios.add(buf.readLong());
                    fraudStrikes.add(buf.readInt());
                    bounties.add(buf.readLong());
                }
                client.execute(() -> {
                    if (client.field_1755 instanceof BankDashboardScreen s)
                        s.onClientsReceived(names, accountIds, balances, savings, frozenFlags, loanFlags, loanAmounts, portfolios, fraudStrikes, bounties);
                });
            });

        // Dashboard client transaction history
        ClientPlayNetworking.registerGlobalReceiver(PacketIds.DASHBOARD_CLIENT_HISTORY_RESPONSE,
                (client, handler, buf, responseSender) -> {
                // The account id is read before the count and passed along with four parallel
                // lists of type, amount, description and date, one entry per loop pass.
                String clientAccountId = buf.method_19772();
                int count = buf.readInt();
                List<String> types = new ArrayList<>();
                List<Long> amounts = new ArrayList<>();
                List<String> descs = new ArrayList<>();
                List<String> dates = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    types.add(buf.method_19772());
                    amounts.add(buf.readLong());
                    descs.add(buf.method_19772());
                    dates.add(buf.method_19772());
                }
                client.execute(() -> {
                    if (client.field_1755 instanceof BankDashboardScreen s)
                        s.onClientHistoryReceived(clientAccountId, types, amounts, descs, dates);
                });
            });

        // Account overview screen
        ClientPlayNetworking.registerGlobalReceiver(PacketIds.OPEN_ACCOUNT_OVERVIEW, (client, handler, buf, responseSender) -> {
            // The layout is seven fixed header fields, an optional held amount that defaults to 0,
            // then a counted transaction list using the same four-field entry as the dashboard
            // history.
            String bankName   = buf.method_19772();
            String accountId  = buf.method_19772();
            String playerName = buf.method_19772();
            int cardStyle     = buf.readInt();
            boolean cardActive = buf.readBoolean();
            long balance      = buf.readLong();
            long savings      = buf.readLong();
            long heldAmount   = buf.isReadable() ? buf.readLong() : 0L;
            int txCount       = buf.readInt();
            List<String> types  = new ArrayList<>();
            List<Long>   amounts = new ArrayList<>();
            List<String> descs  = new ArrayList<>();
            List<String> dates  = new ArrayList<>();
            for (int i = 0; i < txCount; i++) {
                types.add(buf.method_19772());
                amounts.add(buf.readLong());
                descs.add(buf.method_19772());
                dates.add(buf.method_19772());
            }
            // The four transaction lists are passed whole to the constructor; an empty list is
            // passed when txCount is 0.
            client.execute(() -> client.method_1507(
                new AccountOverviewScreen(
                    bankName, accountId, playerName, cardStyle, cardActive, balance, savings,
                    heldAmount, types, amounts, descs, dates)));
        });

        // History (request response)
        ClientPlayNetworking.registerGlobalReceiver(PacketIds.HISTORY_RESPONSE, (client, handler, buf, responseSender) -> {
            // Entries here carry five fields, one more than the dashboard and account overview
            // histories. Dropping the read of the trailing long would shift every later entry by
            // eight bytes.
            int count = buf.readInt();
            List<String> types   = new ArrayList<>();
            List<Long>   amounts = new ArrayList<>();
            List<String> descs   = new ArrayList<>();
            List<String> dates   = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                types.add(buf.method_19772());
                amounts.add(buf.readLong());
                descs.add(buf.method_19772());
                dates.add(buf.method_19772());
                buf.readLong(); // not shown, consumed to keep the buffer aligned
            }
            client.execute(() -> {
                if (client.field_1755 instanceof TransactionHistoryScreen s)
                    s.receiveHistory(types, amounts, descs, dates);
            });
        });

        // Dashboard nearest station
        ClientPlayNetworking.registerGlobalReceiver(PacketIds.NEAREST_STATION_RESPONSE, (client, handler, buf, responseSender) -> {
            // A single station name string, forwarded to onNearestStation only when a
            // BankDashboardScreen is in field_1755.
            String stationName = buf.method_19772();
            client.execute(() -> {
                if (client.field_1755 instanceof BankDashboardScreen s) s.onNearestStation(stationName);
            });
        });

        // Configurator
        ClientPlayNetworking.registerGlobalReceiver(PacketIds.OPEN_CONFIGURATOR_SCREEN, (client, handler, buf, responseSender) -> {
            class_2338 pos    = buf.method_10811();
            String dimension  = buf.method_19772();
            // When nothing follows the dimension string, the count is 0 and the screen is built
            // with an empty network list.
            int count         = buf.isReadable() ? buf.readInt() : 0;
            List<NetworkConfiguratorScreen.NetworkEntry> networks = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                String nId    = buf.method_19772();
                String nName  = buf.method_19772();
                String nEmoji = buf.method_19772();
                int nColor    = buf.readInt();
                // Each network entry is an id, name and emoji string followed by an int color,
                // passed to NetworkEntry in that argument order.
                networks.add(new NetworkConfiguratorScreen.NetworkEntry(nId, nName, nEmoji, nColor));
            }
            client.execute(() -> {
                // setNetworks is applied before method_1507 receives the screen, the same
                // build-then-hand-over order as the dashboard.
                NetworkConfiguratorScreen screen = new NetworkConfiguratorScreen(pos, dimension);
                screen.setNetworks(networks);
                client.method_1507(screen);
            });
        });

        // Cheque screen
        ClientPlayNetworking.registerGlobalReceiver(PacketIds.OPEN_CHEQUE_SCREEN, (client, handler, buf, responseSender) ->
            client.execute(() -> client.method_1507(new ChequeScreen())));
        // Fake cheque screen
        ClientPlayNetworking.registerGlobalReceiver(PacketIds.OPEN_FAKE_CHEQUE_SCREEN, (client, handler, buf, responseSender) ->
            client.execute(() -> client.method_1507(new ChequeScreen(true))));

        // viaTeller is read once for the whole list. It is forwarded with the list to the teller
        // or ATM screen in field_1755, with the teller checked first.
        ClientPlayNetworking.registerGlobalReceiver(PacketIds.CHEQUE_LIST_RESPONSE, (client, handler, buf, responseSender) -> {
            boolean viaTeller = buf.readBoolean();
            int count = buf.readInt();
            List<int[]> slots = new ArrayList<>();
            List<String> signers = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                int slot = buf.readInt();
                long amt = buf.readLong();
                String signer = buf.method_19772();
                // Each int[] holds the slot, then the amount. The cast keeps only the low 32 bits
                // of the long, so 2147483648 becomes -2147483648.
                slots.add(new int[]{slot, (int)amt});
                signers.add(signer);
            }
            client.execute(() -> {
                if (client.field_1755 instanceof BankTellerScreen s) {
                    s.onChequeList(slots, signers, viaTeller);
                } else if (client.field_1755 instanceof AtmScreen s) {
                    s.onChequeList(slots, signers, viaTeller);
                }
            });
        });

        // Cheque book screen
        ClientPlayNetworking.registerGlobalReceiver(PacketIds.OPEN_CHEQUE_BOOK_SCREEN, (client, handler, buf, responseSender) -> {
            // One int is read and passed straight to the ChequeBookScreen constructor.
            int remaining = buf.readInt();
            client.execute(() -> client.method_1507(new ChequeBookScreen(remaining)));
        });

        // Bank management screen
        ClientPlayNetworking.registerGlobalReceiver(PacketIds.OPEN_BANK_MANAGEMENT, (client, handler, buf, responseSender) -> {
            // Seven mandatory fields come in fixed order. They are followed by an optional rating
            // name and bank balance, which default to an empty string and 0 when the payload ends
            // after isOwner.
            String bankName    = buf.method_19772();
            String networkId   = buf.method_19772();
            long atmFee        = buf.readLong();
            int accountCount   = buf.readInt();
            long totalDeposits = buf.readLong();
            int clockedIn      = buf.readInt();
            boolean isOwner    = buf.readBoolean();
            String ratingName  = buf.isReadable() ? buf.method_19772() : "";
            long bankBalance   = buf.isReadable() ? buf.readLong() : 0L;
            client.execute(() -> client.method_1507(
                new BankManagementScreen(bankName, networkId, atmFee, accountCount, totalDeposits, clockedIn, isOwner, ratingName, bankBalance)));
        });

        // BankManagement ATM list
        ClientPlayNetworking.registerGlobalReceiver(PacketIds.BANK_ATM_LIST_RESPONSE, (client, handler, buf, responseSender) -> {
            int count = buf.readInt();
            List<int[]> positions = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Array initializers evaluate left to right, so the first, second and third ints
                // sent fill slots 0, 1 and 2. Each position pairs with the name at the same index.
                positions.add(new int[]{buf.readInt(), buf.readInt(), buf.readInt()});
                names.add(buf.method_19772());
            }
            client.execute(() -> {
                if (client.field_1755 instanceof BankManagementScreen s)
                    s.onAtmListReceived(positions, names);
            });
        });

        // Bank management client list: the dashboard's layout, of which the screen shows names,
        // balances and frozen flags.
        ClientPlayNetworking.registerGlobalReceiver(PacketIds.BANK_CLIENTS_RESPONSE, (client, handler, buf, responseSender) -> {
            int count = buf.readInt();
            List<String> names = new ArrayList<>();
            List<Long> balances = new ArrayList<>();
            List<Boolean> frozenFlags = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                names.add(buf.method_19772());
                buf.method_19772(); // account id
                balances.add(buf.readLong());
                buf.readLong(); // savings
                frozenFlags.add(buf.readBoolean());
                // Every skipped field must still be read. Each entry matches the
                // DASHBOARD_CLIENTS_RESPONSE loop field by field, and dropping one read would
                // misalign all later entries.
                buf.readBoolean(); buf.readLong(); buf.readLong(); // loan flag, loan left, portfolio
                buf.readInt(); buf.readLong(); // fraud strikes, bounty
            }
            client.execute(() -> {
                if (client.field_1755 instanceof BankManagementScreen s)
                    s.onClientsReceived(names, balances, frozenFlags);
            });
        });

        ClientPlayNetworking.registerGlobalReceiver(PacketIds.BANK_CLIENT_HISTORY_RESPONSE, (client, handler, buf, responseSender) -> {
            // The history arrives as a single string, not as parallel lists, and is passed
            // unchanged to onClientHistoryReceived.
            String history = buf.method_19772();
            client.execute(() -> {
                if (client.field_1755 instanceof BankManagementScreen s)
                    s.onClientHistoryReceived(history);
            });
        });

        // Shared stock response — lands on teller, ATM, or management screen
        ClientPlayNetworking.registerGlobalReceiver(PacketIds.STOCK_RESPONSE, (client, handler, buf, responseSender) -> {
            String msg = buf.method_19772();
            // Balance and savings are optional, and -1 marks one as absent. Only balance is tested
            // below, so if balance was sent but savings was not, the screen receives a savings
            // value of -1.
            long balance = buf.isReadable() ? buf.readLong() : -1L;
            long savings = buf.isReadable() ? buf.readLong() : -1L;
            client.execute(() -> {
                // BankManagementScreen is checked first and gets only the message; the balances
                // apply only to the teller or ATM branches.
                if (client.field_1755 instanceof BankManagementScreen s) {
                    s.onStockResponse(msg);
                } else if (client.field_1755 instanceof BankTellerScreen s) {
                    // The teller screen gets the balances through onResponse with an empty
                    // message, and then onStockResponse gets the real message.
                    if (balance >= 0) s.onResponse("", balance, savings);
                    s.onStockResponse(msg);
                } else if (client.field_1755 instanceof AtmScreen s) {
                    if (balance >= 0) s.updateBalance(balance, savings);
                    s.onStockResponse(msg);
                }
            });
        });

        // Shared loan response — lands on teller or ATM screen
        ClientPlayNetworking.registerGlobalReceiver(PacketIds.LOAN_RESPONSE, (client, handler, buf, responseSender) -> {
            String msg = buf.method_19772();
            // The -1 layout and teller-then-ATM routing match STOCK_RESPONSE. There is no
            // management branch, so a loan message arriving while a BankManagementScreen is in
            // field_1755 is dropped.
            long balance = buf.isReadable() ? buf.readLong() : -1L;
            long savings = buf.isReadable() ? buf.readLong() : -1L;
            client.execute(() -> {
                if (client.field_1755 instanceof BankTellerScreen s) {
                    if (balance >= 0) s.onResponse("", balance, savings);
                    s.onLoanResponse(msg);
                } else if (client.field_1755 instanceof AtmScreen s) {
                    if (balance >= 0) s.updateBalance(balance, savings);
                    s.onLoanResponse(msg);
                }
            });
        });

        // Business response — lands on teller screen
        ClientPlayNetworking.registerGlobalReceiver(PacketIds.BUSINESS_RESPONSE, (client, handler, buf, responseSender) -> {
            // The payload is only a message string, ignored unless a BankTellerScreen is in
            // field_1755.
            String msg = buf.method_19772();
            client.execute(() -> {
                if (client.field_1755 instanceof BankTellerScreen s)
                    s.onBusinessResponse(msg);
            });
        });

        // Business overview screen
        ClientPlayNetworking.registerGlobalReceiver(PacketIds.OPEN_BUSINESS_OVERVIEW, (client, handler, buf, responseSender) -> {
            // Two counted sections are read back to back. First come cardCount card entries of
            // name, limit, used, deactivated flag and pin string, then txCount transactions in the
            // four-field history layout. txCount is read only after all card entries, so a
            // mismatched card layout corrupts the transaction section too.
            String businessName = buf.method_19772();
            String accountId  = buf.method_19772();
            long balance      = buf.readLong();
            int cardCount     = buf.readInt();
            List<String> cNames    = new ArrayList<>();
            List<Long>   cLimits   = new ArrayList<>();
            List<Long>   cUsed     = new ArrayList<>();
            List<Boolean> cDeactivated = new ArrayList<>();
            List<String>  cPins    = new ArrayList<>();
            for (int i = 0; i < cardCount; i++) {
                cNames.add(buf.method_19772());
                cLimits.add(buf.readLong());
                cUsed.add(buf.readLong());
                cDeactivated.add(buf.readBoolean());
                cPins.add(buf.method_19772());
            }
            int txCount = buf.readInt();
            List<String> txTypes   = new ArrayList<>();
            List<Long>   txAmounts = new ArrayList<>();
            List<String> txDescs   = new ArrayList<>();
            List<String> txDates   = new ArrayList<>();
            for (int i = 0; i < txCount; i++) {
                txTypes.add(buf.method_19772());
                txAmounts.add(buf.readLong());
                txDescs.add(buf.method_19772());
                txDates.add(buf.method_19772());
            }
            client.execute(() -> client.method_1507(
                new BusinessOverviewScreen(
                    businessName, accountId, balance, cNames, cLimits, cUsed, cDeactivated, cPins,
                    txTypes, txAmounts, txDescs, txDates)));
        });

        // Shopkeeper screen
        ClientPlayNetworking.registerGlobalReceiver(ShopPacketIds.OPEN_SHOP_SCREEN,
                (client, handler, buf, responseSender) -> {
                // The header is keeper name, shop name, owner flag and shop id, followed by count
                // item entries. Each entry is a class_1799 from method_10819, a long price, an int
                // stock and a pay-type string, kept in four parallel lists.
                String keeperName = buf.method_19772();
                String shopName   = buf.method_19772();
                boolean isOwner   = buf.readBoolean();
                String shopId     = buf.method_19772();
                int count         = buf.readInt();
                List<class_1799> stacks  = new ArrayList<>();
                List<Long>   prices   = new ArrayList<>();
                List<Integer> stocks  = new ArrayList<>();
                List<String>  payTypes = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    stacks.add(buf.method_10819());
                    prices.add(buf.readLong());
                    stocks.add(buf.readInt());
                    payTypes.add(buf.method_19772());
                }
                client.execute(() -> client.method_1507(
                    new ShopScreen(
                        keeperName, shopName, isOwner, shopId, stacks, prices, stocks, payTypes)));
            });

        ClientPlayNetworking.registerGlobalReceiver(ShopPacketIds.SHOP_BUY_RESPONSE,
                (client, handler, buf, responseSender) -> {
                // All four fields are mandatory and read regardless of success. The balances are
                // therefore always present in the payload and are forwarded together with the
                // success flag.
                String msg       = buf.method_19772();
                boolean success  = buf.readBoolean();
                long balance     = buf.readLong();
                long savings     = buf.readLong();
                client.execute(() -> {
                    if (client.field_1755 instanceof ShopScreen s)
                        s.onBuyResponse(msg, success, balance, savings);
                });
            });

        ClientPlayNetworking.registerGlobalReceiver(ShopPacketIds.SHOP_MANAGE_SYNC,
                (client, handler, buf, responseSender) -> {
                // The per-item layout is the same as OPEN_SHOP_SCREEN, with only the shop id in
                // front. It updates a ShopScreen already in field_1755 and never creates one; the
                // shop id is forwarded, not compared, here.
                String shopId   = buf.method_19772();
                int count       = buf.readInt();
                List<class_1799> stacks  = new ArrayList<>();
                List<Long>   prices   = new ArrayList<>();
                List<Integer> stocks  = new ArrayList<>();
                List<String>  payTypes = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    stacks.add(buf.method_10819());
                    prices.add(buf.readLong());
                    stocks.add(buf.readInt());
                    payTypes.add(buf.method_19772());
                }
                client.execute(() -> {
                    if (client.field_1755 instanceof ShopScreen s)
                        s.onManageSync(shopId, stacks, prices, stocks, payTypes);
                });
            });
    }
}
