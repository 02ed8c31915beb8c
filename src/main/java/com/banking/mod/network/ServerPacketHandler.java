/*
 * Receives the banking screens' client packets and applies them to shared static state: personal
 * accounts in BankAccountManager, bank areas in BankAreaManager, business accounts, loans, stocks,
 * cheques and ATM links. The receivers set up in register read their fields from the buffer in the
 * network callback. They then queue the work with server.execute, where the sender's rights are
 * checked, the managers are changed and saved, and a reply goes back on a PacketIds channel.
 * Teller and ATM money actions share handleBankAction, which ends by sending a TELLER_RESPONSE and
 * an ATM_RESPONSE. Dashboard and staff handlers decide rights with getPlayerRole or an
 * owner-or-method_5687(2) test, and refresh the client through syncDashboardToPlayer or
 * sendClientsResponse.
 */
package com.banking.mod.network;

import com.banking.mod.DiscordWebhook;
import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankAreaManager;
import com.banking.mod.account.BankRole;
import com.banking.mod.account.BankingEmail;
import com.banking.mod.account.BusinessAccountManager;
import com.banking.mod.account.ClockInManager;
import com.banking.mod.account.TransactionEntry;
import com.banking.mod.api.BankingAPI;
import com.banking.mod.block.AtmBlock;
import com.banking.mod.economy.ExchangeManager;
import com.banking.mod.economy.LoanManager;
import com.banking.mod.economy.PayrollManager;
import com.banking.mod.economy.RobberyManager;
import com.banking.mod.economy.SavingsInterest;
import com.banking.mod.economy.StockMarket;
import com.banking.mod.economy.TaxManager;
import com.banking.mod.integration.MtrStationLookup;
import com.banking.mod.item.AtmNetworkRegistry;
import com.banking.mod.item.BusinessCardItem;
import com.banking.mod.item.ChequeBookItem;
import com.banking.mod.item.ChequeItem;
import com.banking.mod.item.DebitCardItem;
import com.banking.mod.item.FakeChequeItem;
import com.banking.mod.item.ModItems;
import com.banking.mod.item.NetworkConfiguratorItem;
import com.banking.mod.web.BankWebServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_274;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_9014;
import net.minecraft.server.MinecraftServer;

/**
 * Holds no state of its own and only wires receivers and helpers around the static managers, so
 * register has to have run before any of these packets is handled.
 */
public class ServerPacketHandler {

    /**
     * The receivers share one pattern: read the buffer inside the callback, then hand
     * server.execute a lambda that captures only the values already read, so the account and area
     * changes run as server tasks and not in the callback itself.
     */
    public static void register() {
        // Teller actions carry an action name, an amount in cents and a target string whose
        // meaning depends on the action: account id or address for TRANSFER, the new PIN for
        // SET_PIN, and the bill list for WITHDRAW_BILLS.
        ServerPlayNetworking.registerGlobalReceiver(PacketIds.TELLER_ACTION, (server, player, handler, buf, sender) -> {
            // A buffer with nothing left to read is dropped before any read, so an empty packet
            // does no work.
            if (!buf.isReadable()) return;
            String action = buf.method_19772();
            long amount = buf.readLong();
            String targetId = buf.method_19772();
            // The "Teller" source string ends up in the history entries and messages that
            // handleBankAction writes, and it is the Signer on a CLOSE_ACCOUNT cheque.
            server.execute(() -> handleBankAction(player, action, amount, targetId, "Teller"));
        });

        // ATM actions use the same three fields as teller actions, but first look at the card the
        // player inserted, which AtmBlock.heldCards keeps under the player's UUID.
        ServerPlayNetworking.registerGlobalReceiver(PacketIds.ATM_ACTION, (server, player, handler, buf, sender) -> {
            if (!buf.isReadable()) return;
            String action = buf.method_19772();
            long amount = buf.readLong();
            String targetId = buf.method_19772();
            server.execute(() -> {
                class_1799 heldCard = AtmBlock.heldCards.get(player.method_5667());

                // Check if this is a business card
                if (heldCard != null && heldCard.method_7909() instanceof BusinessCardItem) {
                    // With a business card inserted, the action runs against the business account
                    // named by the card's AccountId tag, and handleBankAction is not reached on
                    // this path. A null lookup result gets the not-found reply.
                    class_2487 nbt = heldCard.method_7969();
                    String bizAccId = nbt != null ? nbt.method_10558("AccountId") : "";
                    BusinessAccountManager.BusinessAccount biz = BusinessAccountManager.getByAccountId(bizAccId);
                    if (biz == null) {
                        sendAtmResponse(player, "Business account not found.", 0, 0);
                        return;
                    }

                    // A business card serves only WITHDRAW and BALANCE. spend returns null on
                    // success or an error string that becomes the reply; only on success are notes
                    // handed out and the business accounts saved.
                    String result;
                    switch (action) {
                        case "WITHDRAW" -> {
                            String err = biz.spend(player.method_5667(), amount, "ATM withdrawal");
                            if (err != null) { result = err; }
                            else {
                                // makeChange turns the amount in cents into note stacks. A stack
                                // that method_7270 does not accept is passed to method_7328
                                // instead, the hand-out pattern this class uses for every item it
                                // gives.
                                List<class_1799> notes = ModItems.makeChange(amount);
                                notes.forEach(n -> { if (!player.method_7270(n)) player.method_7328(n, false); });
                                BusinessAccountManager.save();
                                result = "Withdrew " + formatMoney(amount) + " from " + biz.businessName + ".\nBusiness balance: " + biz.getFormattedBalance();
                            }
                        }
                        case "BALANCE" -> result = "Business: " + biz.businessName + "\nBalance: " + biz.getFormattedBalance();
                        default -> result = "Action not available on business cards.";
                    }
                    // Business replies report the business balance with zero savings, and
                    // sendAtmResponse fills the held amount and the hold time with zeros.
                    sendAtmResponse(player, result, biz.balance, 0);
                    return;
                }

                // ATM fee for withdrawals at non-own-network machines
                if ("WITHDRAW".equals(action)) {
                    BankArea atmArea = BankAreaManager.getAreaAt(player.method_24515());
                    // The out-of-network fee applies only to personal withdrawals. The ATM is
                    // looked up in AtmNetworkRegistry by the player's block position plus the
                    // dimension id string, so an unlinked ATM, or a network with no area, charges
                    // nothing.
                    String dimension = player.method_51469().method_27983().method_29177().toString();
                    String linkedNetwork = AtmNetworkRegistry.getNetwork(player.method_24515(), dimension);
                    if (linkedNetwork != null) {
                        BankArea linkedArea = BankAreaManager.getAreaByNetworkId(linkedNetwork);
                        if (linkedArea != null) {
                            // Get the ATM's main building fee
                            long fee = linkedArea.atmFee;
                            // A linked area with a zero fee, such as a branch, borrows the fee of
                            // the first main (non-branch) area of the same network whose fee is
                            // above zero. When there is no such area the fee stays zero.
                            if (fee == 0) {
                                for (BankArea a : BankAreaManager.areas) {
                                    if (!a.isBranch && a.atmFee > 0 && a.networkId.equals(linkedNetwork)) {
                                        fee = a.atmFee; break;
                                    }
                                }
                            }
                            if (fee > 0) {
                                // The fee is charged to the account that getOrCreate returns for
                                // the player's UUID alone, without a bank name.
                                BankAccount acc = BankAccountManager.getOrCreate(player.method_5667());
                                // The network prefix is the text before the first dash, or the
                                // whole id when there is no dash. Example: network "ABC-7f" gives
                                // prefix "ABC", so account "ABC-001" pays nothing and "XYZ-042"
                                // pays the fee.
                                String networkPrefix = linkedNetwork.contains("-") ? linkedNetwork.substring(0, linkedNetwork.indexOf("-")) : linkedNetwork;
                                if (!acc.accountId.startsWith(networkPrefix + "-")) {
                                    // The fee is taken straight from the balance and logged as a
                                    // FEE entry. This happens before handleBankAction runs the
                                    // withdrawal itself, which also saves the accounts.
                                    acc.balance -= fee;
                                    acc.history.add(new TransactionEntry("FEE", fee, "ATM", "Out-of-network ATM fee"));
                                }
                            }
                        }
                    }
                }
                // Every personal ATM action, fee or not, continues in handleBankAction with "ATM"
                // as its source.
                handleBankAction(player, action, amount, targetId, "ATM");
            });
        });

        // The dashboard sends one area as a JSON string. An id not yet in BankAreaManager.areas
        // creates a new area owned by the sender. A known id edits that area, which only its owner
        // or a method_5687(2) player may do.
        ServerPlayNetworking.registerGlobalReceiver(PacketIds.DASHBOARD_SAVE_AREA, (server, player, handler, buf, sender) -> {
            String json = buf.method_19772();
            server.execute(() -> {
                // id, name and color are required: a missing key makes obj.get return null, and
                // the getAs call that follows throws before anything is changed. emoji, atmFee,
                // monthlyFee and the x1/z1/x2/z2 corners are optional.
                JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
                UUID id = UUID.fromString(obj.get("id").getAsString());
                String name = obj.get("name").getAsString();
                int color = obj.get("color").getAsInt();

                // The area is matched by UUID, not by name, so two areas may share a name.
                BankArea area = BankAreaManager.areas.stream().filter(a -> a.id.equals(id)).findFirst().orElse(null);
                if (area == null) {
                    // addArea builds the area, the sender becomes its owner, and the optional
                    // fields are copied before the branch check. For a branch with a found parent,
                    // the emoji from the request is then replaced by the parent's.
                    area = BankAreaManager.addArea(name, color);
                    area.ownerUuid = player.method_5667();
                    if (obj.has("emoji")) area.emoji = obj.get("emoji").getAsString();
                    if (obj.has("atmFee")) area.atmFee = obj.get("atmFee").getAsLong();
                    if (obj.has("monthlyFee")) area.monthlyFee = obj.get("monthlyFee").getAsLong();
                    // Check if this is a branch being created
                    if (name.contains(" Branch") || name.contains(" - ")) {
                        // A new area counts as a branch when its name contains " Branch" or " - ".
                        // Its network id and emoji come from the first main area owned by the same
                        // player whose name the new name starts with. With no such parent it keeps
                        // the network id that addArea gave it and its branch number is not set
                        // here.
                        area.isBranch = true;
                        // Find parent area to inherit network ID and count branches
                        for (BankArea parent : BankAreaManager.areas) {
                            if (!parent.isBranch && parent.ownerUuid != null && parent.ownerUuid.equals(player.method_5667())) {
                                if (name.startsWith(parent.name)) {
                                    area.networkId = parent.networkId;
                                    area.emoji = parent.emoji;
                                    // Next number after the highest existing branch of this network
                                    int maxBranch = 0;
                                    // Branch numbers continue from the highest existing one rather
                                    // than from a count. Example: branches numbered 1 and 3 give
                                    // maxBranch 3, so the new branch gets 4; the first branch of a
                                    // network gets 1.
                                    for (BankArea b : BankAreaManager.areas) {
                                        if (b.isBranch && b.networkId.equals(parent.networkId)) maxBranch = Math.max(maxBranch, b.branchNumber);
                                    }
                                    area.branchNumber = maxBranch + 1;
                                    break;
                                }
                            }
                        }
                        // The webhook calls run after the branch fields are set, so a branch is
                        // reported with its inherited network id and emoji.
                        DiscordWebhook.onNewBranch(area.name, player.method_5477().getString(), area.networkId, area.color, area.emoji);
                    } else {
                        DiscordWebhook.onNewBank(area.name, player.method_5477().getString(), area.networkId, area.color, area.emoji);
                    }

                    // If we know a position, rename using MTR station lookup
                    if (name.endsWith(" Branch") && obj.has("x1")) {
                        // The station lookup uses the centre of the x and z corners, by integer
                        // division. Example: x1 = 10 and x2 = 21 give cx = 15; x1 = -5 and x2 = 2
                        // give -1, since Java division truncates toward zero. When x1 is present,
                        // x2, z1 and z2 are read too.
                        int cx = (obj.get("x1").getAsInt() + obj.get("x2").getAsInt()) / 2;
                        int cz = (obj.get("z1").getAsInt() + obj.get("z2").getAsInt()) / 2;
                        // area is assigned twice above and so cannot be captured by the lambda;
                        // this single-assignment copy is captured instead.
                        BankArea branchArea = area;
                        String parentName = name.replace(" Branch", "");
                        // When the lookup reports a station, the branch is renamed to "<parent> -
                        // <station>", so "Alpha Branch" near a station named Central becomes
                        // "Alpha - Central". The callback saves and syncs again because the save
                        // at the end of this handler may already have run with the old name.
                        MtrStationLookup.findNearestStation(server, player.method_51469(), cx, cz, stationName -> {
                            if (stationName != null && !stationName.isEmpty()) {
                                branchArea.name = parentName + " - " + stationName;
                            }
                            BankAreaManager.save();
                            syncDashboardToPlayer(player);
                        });
                    }
                } else {
                    // Check authorization: only owner or OP can edit existing banks
                    boolean isOwner = player.method_5687(2) || (area.ownerUuid != null && area.ownerUuid.equals(player.method_5667()));
                    // Editing an existing area needs ownership or method_5687(2); anyone else's
                    // request ends here with no reply.
                    if (!isOwner) return;
                    area.name = name;
                    area.color = color;
                    // The old id is kept to detect a change, because for a main area the id is
                    // rebuilt from the new name and the area's UUID.
                    String oldNetworkId = area.networkId;
                    // A branch shares its parent's network id, so only a main bank's id follows its name.
                    if (!area.isBranch) area.networkId = BankArea.buildNetworkId(name, area.id);
                    // When the id changes, ATM links under the old id move to the new one, and
                    // every branch still carrying the old id moves with them, so ATMs and branches
                    // stay in the renamed network.
                    if (!oldNetworkId.equals(area.networkId)) {
                        AtmNetworkRegistry.migrateNetwork(oldNetworkId, area.networkId);
                        // Update all linked branches
                        for (BankArea branch : BankAreaManager.areas) {
                            if (branch.isBranch && oldNetworkId.equals(branch.networkId)) {
                                branch.networkId = area.networkId;
                            }
                        }
                    }
                    // The emoji is copied to branches after the network id update above, so
                    // branches are matched on the id they were just given.
                    if (obj.has("emoji")) {
                        area.emoji = obj.get("emoji").getAsString();
                        // Propagate emoji to all linked branches
                        if (!area.isBranch) {
                            for (BankArea branch : BankAreaManager.areas) {
                                if (branch.isBranch && branch.networkId.equals(area.networkId)) branch.emoji = area.emoji;
                            }
                        }
                    }
                    // Fees are overwritten only when present, so a request without them keeps the
                    // stored fees.
                    if (obj.has("atmFee")) area.atmFee = obj.get("atmFee").getAsLong();
                    if (obj.has("monthlyFee")) area.monthlyFee = obj.get("monthlyFee").getAsLong();
                    // Claim unowned banks
                    if (area.ownerUuid == null) area.ownerUuid = player.method_5667();
                }

                // Corners are stored with the smallest and largest int Y values, so in height they
                // span the whole int range and only x and z bound the area.
                if (obj.has("x1")) {
                    area.corner1 = new class_2338(obj.get("x1").getAsInt(), Integer.MIN_VALUE, obj.get("z1").getAsInt());
                    area.corner2 = new class_2338(obj.get("x2").getAsInt(), Integer.MAX_VALUE, obj.get("z2").getAsInt());
                }

                // Saving and syncing run on both the create path and the edit path; a refused edit
                // has already returned without changes.
                BankAreaManager.save();
                syncDashboardToPlayer(player);
            });
        });

        // The area UUID arrives as text. UUID.fromString throws on a malformed id, and an unknown
        // id or a sender without rights ends with no reply.
        ServerPlayNetworking.registerGlobalReceiver(PacketIds.DASHBOARD_DELETE_AREA, (server, player, handler, buf, sender) -> {
            String idStr = buf.method_19772();
            server.execute(() -> {
                UUID id = UUID.fromString(idStr);
                BankArea area = BankAreaManager.areas.stream().filter(a -> a.id.equals(id)).findFirst().orElse(null);
                if (area == null) return;
                boolean isOwner = player.method_5687(2) || (area.ownerUuid != null && area.ownerUuid.equals(player.method_5667()));
                if (!isOwner) return;
                // After removal the areas are saved and the sender's dashboard list is rebuilt
                // from what remains.
                BankAreaManager.removeArea(id);
                BankAreaManager.save();
                syncDashboardToPlayer(player);
            });
        });

        // Get clients for a specific bank
        ServerPlayNetworking.registerGlobalReceiver(PacketIds.DASHBOARD_CLIENTS_REQUEST, (server, player, handler, buf, sender) -> {
            // Sends the bank's client list on DASHBOARD_CLIENTS_RESPONSE through the
            // three-argument sendClientsResponse, only to owners and method_5687(2) players.
            String networkId = buf.method_19772();
            server.execute(() -> {
                BankArea area = BankAreaManager.getAreaByNetworkId(networkId);
                if (area == null) return;
                boolean isOwner = player.method_5687(2) || (area.ownerUuid != null && area.ownerUuid.equals(player.method_5667()));
                if (!isOwner) return;
                sendClientsResponse(server, player, networkId);
            });
        });

        // Broadcast message to all clients of a bank
        ServerPlayNetworking.registerGlobalReceiver(PacketIds.DASHBOARD_BROADCAST, (server, player, handler, buf, sender) -> {
            // Sends a message to the online holders of accounts at this bank. Accounts belong to a
            // bank when their id starts with the abbreviation of the bank name plus a dash, the
            // same test the other client handlers use.
            String networkId = buf.method_19772();
            String message = buf.method_19772();
            server.execute(() -> {
                BankArea area = BankAreaManager.getAreaByNetworkId(networkId);
                if (area == null) return;
                boolean isOwner = player.method_5687(2) || (area.ownerUuid != null && area.ownerUuid.equals(player.method_5667()));
                if (!isOwner) return;

                // Find all accounts for this bank and send to online players
                String prefix = BankAccount.abbreviate(area.name) + "-";
                String formatted = "\u00a76[" + area.name + "] \u00a7f" + message;
                // Holders who are not online are skipped, and a player with several accounts
                // matching the prefix receives the message once per account.
                for (BankAccount acc : BankAccountManager.getAllAccounts()) {
                    if (acc.accountId.startsWith(prefix)) {
                        class_3222 target = server.method_3760().method_14602(acc.playerUuid);
                        if (target != null) target.method_7353(class_2561.method_43470(formatted), false);
                    }
                }
                // The sender's confirmation goes out whether or not any holder was online.
                player.method_7353(class_2561.method_43470("\u00a7aBroadcast sent to all " + area.name + " account holders."), true);
            });
        });

        // Set interest/tax/loan rates
        ServerPlayNetworking.registerGlobalReceiver(PacketIds.DASHBOARD_SET_RATE, (server, player, handler, buf, sender) -> {
            // A rate is sent as a fraction: 0.05 is shown as 5.00% through the value * 100
            // formatting.
            String networkId = buf.method_19772();
            String rateType = buf.method_19772();
            double value = buf.readDouble();
            server.execute(() -> {
                BankArea area = BankAreaManager.getAreaByNetworkId(networkId);
                if (area == null) return;
                // The rates are server-wide, so only an operator sets them, as with /bank rate.
                if (!player.method_5687(2)) return;

                // The area lookup only checks that the network exists, because these rates are
                // global statics rather than per-bank values. Rate types other than the three
                // below are ignored with no reply.
                switch (rateType) {
                    case "INTEREST" -> { SavingsInterest.dailyRate = value; player.method_7353(class_2561.method_43470("§aSavings interest rate set to " + String.format("%.2f%%", value * 100)), true); }
                    // Of the three rates only the tax rate is saved here, through TaxManager.save.
                    case "TAX" -> { TaxManager.taxRate = value; TaxManager.save(); player.method_7353(class_2561.method_43470("§aTax rate set to " + String.format("%.2f%%", value * 100)), true); }
                    case "LOAN_INTEREST" -> { LoanManager.interestRate = value; player.method_7353(class_2561.method_43470("§aLoan interest rate set to " + String.format("%.2f%%", value * 100)), true); }
                }
            });
        });

        // Freeze/unfreeze a client
        ServerPlayNetworking.registerGlobalReceiver(PacketIds.DASHBOARD_FREEZE_CLIENT, (server, player, handler, buf, sender) -> {
            // Toggles the frozen flag rather than setting it, so two identical requests bring the
            // account back to where it was. BANK_FREEZE_CLIENT carries an explicit state instead.
            String networkId = buf.method_19772();
            String accountId = buf.method_19772();
            server.execute(() -> {
                BankArea area = BankAreaManager.getAreaByNetworkId(networkId);
                if (area == null) return;
                boolean isOwner = player.method_5687(2) || (area.ownerUuid != null && area.ownerUuid.equals(player.method_5667()));
                if (!isOwner) return;
                // Only an account of this bank, as its clients list shows them.
                Optional<BankAccount> accOpt = BankAccountManager.getByAccountId(accountId).filter(a -> a.accountId.startsWith(BankAccount.abbreviate(area.name) + "-"));
                // An id unknown to BankAccountManager, or one belonging to another bank, ends here
                // with no reply.
                if (accOpt.isEmpty()) return;
                BankAccount acc = accOpt.get();
                acc.frozen = !acc.frozen;
                BankAccountManager.save();
                String status = acc.frozen ? "frozen" : "unfrozen";
                player.method_7353(class_2561.method_43470("§aAccount " + accountId + " " + status + "."), true);
                // Notify the client player
                class_3222 target = server.method_3760().method_14602(acc.playerUuid);
                // The holder is told only when online, and the dashboard list is resent so it
                // shows the new frozen flag.
                if (target != null) target.method_7353(class_2561.method_43470(acc.frozen ? "§cYour bank account has been frozen." : "§aYour bank account has been unfrozen."), false);
                // Refresh clients list
                sendClientsResponse(server, player, networkId);
            });
        });

        // View client transaction history
        ServerPlayNetworking.registerGlobalReceiver(PacketIds.DASHBOARD_CLIENT_HISTORY, (server, player, handler, buf, sender) -> {
            // Sends the last twenty history entries of one client account, oldest first, each as
            // type, amount, description and formatted date.
            String networkId = buf.method_19772();
            String accountId = buf.method_19772();
            server.execute(() -> {
                BankArea area = BankAreaManager.getAreaByNetworkId(networkId);
                if (area == null) return;
                boolean isOwner = player.method_5687(2) || (area.ownerUuid != null && area.ownerUuid.equals(player.method_5667()));
                if (!isOwner) return;
                // Only an account of this bank, as its clients list shows them.
                Optional<BankAccount> accOpt = BankAccountManager.getByAccountId(accountId).filter(a -> a.accountId.startsWith(BankAccount.abbreviate(area.name) + "-"));
                if (accOpt.isEmpty()) return;
                BankAccount acc = accOpt.get();
                class_2540 resp = PacketByteBufs.create();
                resp.method_10814(accountId);
                // Example: 35 entries give start = 15, so entries 15 to 34 are sent with a count
                // of 20; 5 entries give start = 0 and a count of 5.
                int start = Math.max(0, acc.history.size() - 20);
                resp.method_53002(acc.history.size() - start);
                for (int i = start; i < acc.history.size(); i++) {
                    TransactionEntry e = acc.history.get(i);
                    resp.method_10814(e.type);
                    resp.method_52974(e.amountCents);
                    resp.method_10814(e.description);
                    resp.method_10814(e.getFormattedDate());
                }
                ServerPlayNetworking.send(player,
                    PacketIds.DASHBOARD_CLIENT_HISTORY_RESPONSE, resp);
            });
        });

        // Add funds to client account directly from dashboard
        ServerPlayNetworking.registerGlobalReceiver(PacketIds.DASHBOARD_ADD_FUNDS, (server, player, handler, buf, sender) -> {
            // Credits a client account out of the bank's operating funds, which PayrollManager
            // keeps under the area's network id.
            String networkId = buf.method_19772();
            String accountId = buf.method_19772();
            long amount = buf.readLong();
            server.execute(() -> {
                BankArea area = BankAreaManager.getAreaByNetworkId(networkId);
                if (area == null) return;
                boolean isOwner = player.method_5687(2) || (area.ownerUuid != null && area.ownerUuid.equals(player.method_5667()));
                if (!isOwner) return;
                // Only an account of this bank, as its clients list shows them.
                Optional<BankAccount> accOpt = BankAccountManager.getByAccountId(accountId).filter(a -> a.accountId.startsWith(BankAccount.abbreviate(area.name) + "-"));
                if (accOpt.isEmpty()) return;
                BankAccount acc = accOpt.get();
                // The funds are paid out of the bank's operating funds.
                if (amount <= 0 || PayrollManager.getBankFunds(area.networkId) < amount) {
                    // A zero or negative amount gets the same insufficient-funds reply, because
                    // the check rejects it together with amounts above the bank's funds.
                    player.method_7353(class_2561.method_43470("§cBank has insufficient operating funds."), true);
                    return;
                }
                // deposit returns false for a frozen account. The bank's funds are reduced only
                // for a completed deposit, and the reply tells the two outcomes apart.
                boolean added = acc.deposit(amount, "Bank Owner", "Funds added by " + player.method_5477().getString());
                if (added) PayrollManager.withdrawFromBank(area.networkId, amount);
                BankAccountManager.save();
                player.method_7353(class_2561.method_43470(added ? "§aAdded " + formatMoney(amount) + " to " + accountId : "§cAccount " + accountId + " is frozen."), true);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(PacketIds.DASHBOARD_ISSUE_CHEQUE, (server, player, handler, buf, sender) -> {
            // Writes a signed cheque from the bank to an online player named in the request, paid
            // out of the bank's operating funds.
            String networkId = buf.method_19772();
            String playerName = buf.method_19772();
            long amount = buf.readLong();
            server.execute(() -> {
                BankArea area = BankAreaManager.getAreaByNetworkId(networkId);
                if (area == null) return;
                boolean isOwner = player.method_5687(2) || (area.ownerUuid != null && area.ownerUuid.equals(player.method_5667()));
                if (!isOwner) return;
                // The recipient must be online to be found by name. The Recipient tag keeps the
                // name as typed, and the deposit handlers compare it with the depositor's name
                // ignoring case.
                class_3222 target = server.method_3760().method_14566(playerName);
                if (target == null) {
                    player.method_7353(class_2561.method_43470("§cPlayer not found: " + playerName), true);
                    return;
                }
                // The bank pays the cheque out of its operating funds when it issues it.
                if (amount <= 0 || PayrollManager.getBankFunds(area.networkId) < amount) {
                    player.method_7353(class_2561.method_43470("§cBank has insufficient operating funds."), true);
                    return;
                }
                // The cheque carries Recipient, Amount, Signer (the bank's name) and Signed but no
                // SignerAccountId, so cashing it debits no account.
                class_1799 cheque = new class_1799(ModItems.CHEQUE);
                class_2487 nbt = cheque.method_7948();
                nbt.method_10582("Recipient", playerName);
                nbt.method_10544("Amount", amount);
                nbt.method_10582("Signer", area.name);
                nbt.method_10556("Signed", true);
                // The bank's funds are taken only after the cheque was accepted, so a full
                // inventory leaves the bank's funds unchanged.
                if (!target.method_7270(cheque)) {
                    player.method_7353(class_2561.method_43470("§c" + playerName + " has no room for the cheque."), true);
                    return;
                }
                PayrollManager.withdrawFromBank(area.networkId, amount);
                player.method_7353(class_2561.method_43470("§aCheque for " + formatMoney(amount) + " issued to " + playerName), true);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(PacketIds.DASHBOARD_TRANSFER_OWNERSHIP, (server, player, handler, buf, sender) -> {
            // Moves ownership of a bank and its branches to an online player. Besides the owner,
            // method_5687(2) players pass the check.
            String networkId = buf.method_19772();
            String newOwnerName = buf.method_19772();
            server.execute(() -> {
                BankArea area = BankAreaManager.getAreaByNetworkId(networkId);
                if (area == null) return;
                boolean isOwner = player.method_5687(2) || (area.ownerUuid != null && area.ownerUuid.equals(player.method_5667()));
                if (!isOwner) {
                    player.method_7353(class_2561.method_43470("§cOnly the owner can transfer ownership."), true);
                    return;
                }

                class_3222 target = server.method_3760().method_14566(newOwnerName);
                if (target == null) {
                    player.method_7353(class_2561.method_43470("§cPlayer not found: " + newOwnerName), true);
                    return;
                }

                // Every branch sharing the area's network id gets the same owner, so getPlayerRole
                // gives the new owner OWNER at each branch as well.
                area.ownerUuid = target.method_5667();
                // Update all branches
                for (BankArea branch : BankAreaManager.areas) {
                    if (branch.isBranch && branch.networkId.equals(area.networkId)) {
                        branch.ownerUuid = target.method_5667();
                    }
                }
                BankAreaManager.save();
                player.method_7353(class_2561.method_43470("§aOwnership of " + area.name + " transferred to " + newOwnerName + "."), false);
                target.method_7353(class_2561.method_43470("§aYou are now the owner of " + area.name + "!"), false);
                // Both players' dashboards are rebuilt because the area's isOwner flag changes for
                // each of them.
                syncDashboardToPlayer(player);
                syncDashboardToPlayer(target);
            });
        });

        // ATM PIN verification - server checks the PIN
        ServerPlayNetworking.registerGlobalReceiver(PacketIds.ATM_PIN_VERIFY, (server, player, handler, buf, sender) -> {
            // Checks an entered PIN against the card in the ATM and replies with a boolean, a
            // balance and a savings amount, in that order.
            String enteredPin = buf.method_19772();
            server.execute(() -> {
                class_2540 resp = PacketByteBufs.create();
                class_1799 heldCard = AtmBlock.heldCards.get(player.method_5667());

                // Check business card
                if (heldCard != null && heldCard.method_7909() instanceof BusinessCardItem) {
                    // For a business card the PIN is compared with the sender's own EmployeeCard
                    // in that business, so a player without a card there fails. An empty stored
                    // PIN accepts any entry.
                    class_2487 nbt = heldCard.method_7969();
                    String bizAccId = nbt != null ? nbt.method_10558("AccountId") : "";
                    BusinessAccountManager.BusinessAccount biz = BusinessAccountManager.getByAccountId(bizAccId);
                    if (biz != null) {
                        BusinessAccountManager.EmployeeCard card = biz.employeeCards.get(player.method_5667());
                        boolean correct = card != null && (card.pin.isEmpty() || card.pin.equals(enteredPin));
                        resp.method_52964(correct);
                        resp.method_52974(biz.balance);
                        resp.method_52974(0L);
                    } else {
                        // An unknown business account replies false with zero amounts.
                        resp.method_52964(false); resp.method_52974(0L); resp.method_52974(0L);
                    }
                } else {
                    // Personal card
                    BankAccount acc = null;
                    // A debit card selects the account named in its AccountId tag. With no card, a
                    // card without the tag, or an unknown id, the account from getOrCreate for the
                    // player's UUID is used.
                    if (heldCard != null && heldCard.method_7909() instanceof DebitCardItem) {
                        class_2487 nbt = heldCard.method_7969();
                        if (nbt != null && nbt.method_10545("AccountId")) {
                            acc = BankAccountManager.getByAccountId(nbt.method_10558("AccountId")).orElse(null);
                        }
                    }
                    if (acc == null) acc = BankAccountManager.getOrCreate(player.method_5667());
                    // An account without a PIN accepts any entry, so a client can show its balance
                    // at once.
                    boolean correct = acc.pin.isEmpty() || acc.pin.equals(enteredPin);
                    resp.method_52964(correct);
                    resp.method_52974(acc.balance);
                    resp.method_52974(acc.savings);
                }
                ServerPlayNetworking.send(player, PacketIds.ATM_PIN_RESULT, resp);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(PacketIds.HISTORY_REQUEST, (server, player, handler, buf, sender) -> {
            // Sends the full history of the requested account, with timestamps, and without the
            // twenty-entry limit of the dashboard history.
            String accountId = buf.method_19772();
            server.execute(() -> {
                // The requested account when it is the player's, otherwise the player's first one.
                BankAccount acc = BankAccountManager.getByAccountId(accountId).filter(a -> a.playerUuid.equals(player.method_5667()))
                        .orElseGet(() -> BankAccountManager.getOrCreate(player.method_5667()));
                class_2540 resp = PacketByteBufs.create();
                // Layout: the entry count, then for each entry its type, amount, description,
                // formatted date and timestamp; the reader has to take them in this order.
                resp.method_53002(acc.history.size());
                for (TransactionEntry e : acc.history) {
                    resp.method_10814(e.type); resp.method_52974(e.amountCents);
                    resp.method_10814(e.description); resp.method_10814(e.getFormattedDate());
                    resp.method_52974(e.timestamp);
                }
                ServerPlayNetworking.send(player, PacketIds.HISTORY_RESPONSE, resp);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(PacketIds.ATM_CLOSE, (server, player, handler, buf, sender) -> {
            // Closing the ATM screen hands the inserted card back through AtmBlock.returnCard.
            server.execute(() -> AtmBlock.returnCard(player));
        });


        // =========== BANK MANAGEMENT (STAFF/ROLES) ===========
        ServerPlayNetworking.registerGlobalReceiver(PacketIds.BANK_HIRE_STAFF, (server, player, handler, buf, sender) -> {
            // Hires an online player into a role at a bank, or at one of its branches when a
            // BRANCH_MANAGER is hired with a branch id.
            String networkId = buf.method_19772();
            String targetName = buf.method_19772();
            String roleName = buf.method_19772();
            // The branch id is read only when bytes remain, so a packet with three strings is
            // treated as having no branch id.
            String branchId = buf.isReadable() ? buf.method_19772() : ""; // optional branch ID
            server.execute(() -> {
                BankArea area = BankAreaManager.getAreaByNetworkId(networkId);
                if (area == null) return;
                // The hirer's role comes from getPlayerRole, so owners, method_5687(2) players and
                // staff of the main area or any branch are all judged by their role's
                // canHireStaff.
                BankRole playerRole = getPlayerRole(area, player);
                if (playerRole == null || !playerRole.canHireStaff()) {
                    player.method_7353(class_2561.method_43470("§cYou don't have permission to hire staff."), true);
                    return;
                }
                class_3222 target = server.method_3760().method_14566(targetName);
                if (target == null) {
                    player.method_7353(class_2561.method_43470("§cPlayer not found: " + targetName), true);
                    return;
                }
                try {
                    // valueOf throws IllegalArgumentException for an unknown role name, which the
                    // catch turns into "Invalid role.". A BRANCH_MANAGER hirer cannot hire OWNER
                    // or BRANCH_MANAGER.
                    BankRole role = BankRole.valueOf(roleName);
                    // Restrictions: branch managers can only hire Tellers and ATM Technicians
                    if (playerRole == BankRole.BRANCH_MANAGER && (role == BankRole.OWNER || role == BankRole.BRANCH_MANAGER)) {
                        player.method_7353(class_2561.method_43470("§cYou can only hire Tellers and ATM Technicians."), true);
                        return;
                    }
                    // Find target area (main or branch)
                    BankArea targetArea = area;
                    // The branch id must name a branch of this same network; when none matches,
                    // the branch manager goes onto the main area. Every other role is placed on
                    // the main area.
                    if (role == BankRole.BRANCH_MANAGER && !branchId.isEmpty()) {
                        BankArea branch = BankAreaManager.areas.stream()
                            .filter(a -> a.id.toString().equals(branchId) && a.isBranch && a.networkId.equals(networkId))
                            .findFirst().orElse(null);
                        if (branch != null) targetArea = branch;
                    }
                    // staff is keyed by player UUID, so hiring someone already on this area's
                    // staff replaces their role rather than adding a second entry.
                    targetArea.staff.put(target.method_5667(), role);
                    BankAreaManager.save();
                    // Messages name the branch when the hire went to a branch, otherwise the main
                    // area.
                    String locationName = targetArea.isBranch ? targetArea.name : area.name;
                    player.method_7353(class_2561.method_43470("§aHired " + targetName + " as " + role.displayName() + " at " + locationName), true);
                    target.method_7353(class_2561.method_43470("§aYou've been hired at " + locationName + " as " + role.displayName()), false);
                } catch (Exception e) {
                    // The catch covers the whole hire, so an exception from any step above is also
                    // reported as "Invalid role.".
                    player.method_7353(class_2561.method_43470("§cInvalid role."), true);
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(PacketIds.BANK_FIRE_STAFF, (server, player, handler, buf, sender) -> {
            // Removes an online player from the staff of a bank and of every branch in its
            // network; the firer's canFireStaff decides the right.
            String networkId = buf.method_19772();
            String targetName = buf.method_19772();
            server.execute(() -> {
                BankArea area = BankAreaManager.getAreaByNetworkId(networkId);
                if (area == null) return;
                BankRole playerRole = getPlayerRole(area, player);
                if (playerRole == null || !playerRole.canFireStaff()) {
                    player.method_7353(class_2561.method_43470("§cOnly the owner can fire staff."), true);
                    return;
                }
                class_3222 target = server.method_3760().method_14566(targetName);
                if (target != null) {
                    // Clearing the branches as well matters because getPlayerRole also finds roles
                    // held at branches, and a role left on one would keep the player employed at
                    // the bank.
                    area.staff.remove(target.method_5667());
                    // A branch manager is hired onto a branch, which keeps its own staff.
                    for (BankArea branch : BankAreaManager.areas) {
                        if (branch.isBranch && branch.networkId.equals(area.networkId)) branch.staff.remove(target.method_5667());
                    }
                    target.method_7353(class_2561.method_43470("§cYou've been let go from " + area.name), false);
                } else {
                    // An offline target returns before the save, so nothing changes.
                    player.method_7353(class_2561.method_43470("§cPlayer must be online to fire."), true);
                    return;
                }
                BankAreaManager.save();
                player.method_7353(class_2561.method_43470("§aFired " + targetName + " from " + area.name), true);
            });
        });

        // =========== CLOCK IN/OUT ===========
        ServerPlayNetworking.registerGlobalReceiver(PacketIds.BANK_CLOCK_IN, (server, player, handler, buf, sender) -> {
            // Starts a shift for anyone getPlayerRole gives a role at the bank. ClockInManager
            // tracks who is clocked in, and a second clock-in is refused before clockIn runs.
            String networkId = buf.method_19772();
            server.execute(() -> {
                BankArea area = BankAreaManager.getAreaByNetworkId(networkId);
                if (area == null) return;
                BankRole role = getPlayerRole(area, player);
                if (role == null) {
                    player.method_7353(class_2561.method_43470("§cYou don't work here."), true);
                    return;
                }
                if (ClockInManager.isClockedIn(player.method_5667())) {
                    player.method_7353(class_2561.method_43470("§eYou're already clocked in."), true);
                    return;
                }
                ClockInManager.clockIn(player, area, role);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(PacketIds.BANK_CLOCK_OUT, (server, player, handler, buf, sender) -> {
            // Clock-out needs no network id; ClockInManager.clockOut works from the player alone.
            server.execute(() -> ClockInManager.clockOut(player));
        });

        // =========== OWNER TOOLS ===========
        ServerPlayNetworking.registerGlobalReceiver(PacketIds.BANK_OWNER_WRENCH, (server, player, handler, buf, sender) -> {
            // Gives a wrench for the network through ClockInManager.giveWrench to OWNER only,
            // which getPlayerRole also gives method_5687(2) players.
            String networkId = buf.method_19772();
            server.execute(() -> {
                BankArea area = BankAreaManager.getAreaByNetworkId(networkId);
                if (area == null) return;
                BankRole role = getPlayerRole(area, player);
                if (role != BankRole.OWNER) {
                    player.method_7353(class_2561.method_43470("§cOnly the owner can do this."), true);
                    return;
                }
                ClockInManager.giveWrench(player, networkId);
                player.method_7353(class_2561.method_43470("§aWrench issued for network: §b" + networkId), true);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(PacketIds.BANK_DISPENSE_ITEMS, (server, player, handler, buf, sender) -> {
            // Hands the bank owner bank computers or ATM blocks.
            String networkId = buf.method_19772();
            String itemType = buf.method_19772(); // "ATM" or "COMPUTER"
            int quantity = buf.readInt();
            server.execute(() -> {
                BankArea area = BankAreaManager.getAreaByNetworkId(networkId);
                if (area == null) return;
                BankRole role = getPlayerRole(area, player);
                if (role != BankRole.OWNER) {
                    player.method_7353(class_2561.method_43470("§cOnly the owner can do this."), true);
                    return;
                }
                // The quantity is clamped to 1..64: 100 becomes 64, and 0 or -3 becomes 1.
                int qty = Math.max(1, Math.min(quantity, 64));
                class_1799 stack;
                // Any item type other than COMPUTER, including an unknown one, gives ATM blocks,
                // while the message repeats the type as it was sent.
                if ("COMPUTER".equals(itemType)) {
                    stack = new class_1799(ModItems.BANK_COMPUTER_ITEM, qty);
                } else {
                    stack = new class_1799(ModItems.ATM_BLOCK_ITEM, qty);
                }
                if (!player.method_7270(stack)) player.method_7328(stack, false);
                player.method_7353(class_2561.method_43470("§aDispensed " + qty + "x " + itemType), true);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(PacketIds.BANK_DEPOSIT_FUNDS, (server, player, handler, buf, sender) -> {
            // Moves the owner's own cash or signed cheques into the bank's operating funds in
            // PayrollManager, under the network id from the request.
            String networkId = buf.method_19772();
            String type = buf.method_19772(); // "CASH" or "CHEQUE"
            server.execute(() -> {
                BankArea area = BankAreaManager.getAreaByNetworkId(networkId);
                if (area == null) return;
                BankRole role = getPlayerRole(area, player);
                if (role != BankRole.OWNER) {
                    player.method_7353(class_2561.method_43470("§cOnly the owner can deposit funds."), true);
                    return;
                }
                // Deposit from player inventory (cash or signed cheques)
                long total = 0;
                if ("CASH".equals(type)) {
                    // All carried cash is counted and removed, and the total is the amount
                    // removeCashFromInventory reports as removed.
                    long cash = ModItems.countCashInInventory(player);
                    if (cash > 0) {
                        total = ModItems.removeCashFromInventory(player, cash);
                    }
                } else if ("CHEQUE".equals(type)) {
                    // Only signed ChequeItem stacks whose Recipient matches the owner's name,
                    // ignoring case, are taken.
                    for (int i = 0; i < player.method_31548().method_5439(); i++) {
                        class_1799 s = player.method_31548().method_5438(i);
                        if (s.method_7909() instanceof ChequeItem && ChequeItem.isSigned(s)) {
                            class_2487 nbt = s.method_7969();
                            if (nbt != null && nbt.method_10558("Recipient").equalsIgnoreCase(player.method_5477().getString())) {
                                long amount = nbt.method_10537("Amount");
                                // A cheque drawn on an account is paid from it; one that account cannot cover stays with the player.
                                String signerAccountId = nbt.method_10558("SignerAccountId");
                                // A frozen signer account bounces the cheque as well. A cheque
                                // with no SignerAccountId, such as one issued by a bank, counts in
                                // full and no account is debited.
                                if (!signerAccountId.isEmpty()) {
                                    BankAccount signerAcc = BankAccountManager.getByAccountId(signerAccountId).orElse(null);
                                    if (signerAcc == null || signerAcc.frozen || signerAcc.balance < amount) continue;
                                    signerAcc.balance -= amount;
                                    signerAcc.history.add(new TransactionEntry("CHEQUE_CASHED", amount, "Cheque", "Cheque to " + player.method_5477().getString() + " cashed"));
                                    BankAccountManager.save();
                                }
                                total += amount;
                                // After the cheque is removed, i-- makes the loop look at the same
                                // slot again on its next pass.
                                player.method_31548().method_5441(i);
                                i--;
                            }
                        }
                    }
                }
                // When nothing was found, or no cash was removed, the handler replies and deposits
                // nothing.
                if (total <= 0) {
                    player.method_7353(class_2561.method_43470("§cNothing to deposit."), true);
                    return;
                }
                // Example: 1,250 cents of cash plus one 5,000-cent cheque give a total of 6,250,
                // shown as $62.50.
                PayrollManager.depositToBank(networkId, total);
                player.method_7353(class_2561.method_43470("§aDeposited " + String.format("$%.2f", total / 100.0) + " to bank operating funds."), true);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(PacketIds.REQUEST_NEAREST_STATION, (server, player, handler, buf, sender) -> {
            // Replies with the name of the nearest station to x and z, or an empty string when the
            // lookup reports null; the reply is sent from the lookup's callback.
            int x = buf.readInt(), z = buf.readInt();
            server.execute(() -> {
                MtrStationLookup.findNearestStation(server, player.method_51469(), x, z, stationName -> {
                    class_2540 resp = PacketByteBufs.create();
                    resp.method_10814(stationName != null ? stationName : "");
                    ServerPlayNetworking.send(player, PacketIds.NEAREST_STATION_RESPONSE, resp);
                });
            });
        });

        // =========== BANK CLIENTS ===========
        ServerPlayNetworking.registerGlobalReceiver(PacketIds.BANK_CLIENTS_REQUEST, (server, player, handler, buf, sender) -> {
            // The same client list as the dashboard's, sent on BANK_CLIENTS_RESPONSE, for any role
            // whose canViewAccounts is true.
            String networkId = buf.method_19772();
            server.execute(() -> {
                BankArea area = BankAreaManager.getAreaByNetworkId(networkId);
                if (area == null) return;
                BankRole role = getPlayerRole(area, player);
                if (role == null || !role.canViewAccounts()) return;
                sendClientsResponse(server, player, networkId, PacketIds.BANK_CLIENTS_RESPONSE);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(PacketIds.BANK_FREEZE_CLIENT, (server, player, handler, buf, sender) -> {
            // Sets rather than toggles the frozen flag of a client found by player name; only a
            // player with the OWNER role from getPlayerRole may do it.
            String networkId = buf.method_19772();
            String clientName = buf.method_19772();
            boolean freeze = buf.readBoolean();
            server.execute(() -> {
                BankArea area = BankAreaManager.getAreaByNetworkId(networkId);
                if (area == null) return;
                if (getPlayerRole(area, player) != BankRole.OWNER) {
                    player.method_7353(class_2561.method_43470("§cOnly the owner can do this."), true);
                    return;
                }
                // findClientAccount turns the name into a profile and returns that player's first
                // account at this bank. When it returns null the request ends with no reply.
                BankAccount acc = findClientAccount(server, area, clientName);
                if (acc == null) return;
                acc.frozen = freeze;
                BankAccountManager.save();
                player.method_7353(class_2561.method_43470("§aAccount " + acc.accountId + " " + (freeze ? "frozen" : "unfrozen") + "."), true);
                sendClientsResponse(server, player, networkId, PacketIds.BANK_CLIENTS_RESPONSE);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(PacketIds.BANK_CLIENT_HISTORY_REQUEST, (server, player, handler, buf, sender) -> {
            // Sends a client's last twenty history entries as one string, one entry per line,
            // written with each entry's toString.
            String networkId = buf.method_19772();
            String clientName = buf.method_19772();
            server.execute(() -> {
                BankArea area = BankAreaManager.getAreaByNetworkId(networkId);
                if (area == null) return;
                BankRole role = getPlayerRole(area, player);
                if (role == null || !role.canViewAccounts()) return;
                BankAccount acc = findClientAccount(server, area, clientName);
                if (acc == null) return;
                // Newest first, at most 20 entries, one a line.
                StringBuilder history = new StringBuilder();
                // The loop runs from the newest entry down to index max(0, size - 20). Example: 25
                // entries send indexes 24 down to 5, newest first; an empty history sends an empty
                // string.
                for (int i = acc.history.size() - 1; i >= Math.max(0, acc.history.size() - 20); i--)
                    history.append(acc.history.get(i)).append('\n');
                ServerPlayNetworking.send(player, PacketIds.BANK_CLIENT_HISTORY_RESPONSE,
                    PacketByteBufs.create().method_10814(history.toString()));
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(PacketIds.BANK_ATM_LIST_REQUEST, (server, player, handler, buf, sender) -> {
            // Lists the ATMs linked to a network with a display name each: the name of the bank
            // area that contains the ATM, else the nearest station name from a callback lookup.
            String networkId = buf.method_19772();
            server.execute(() -> {
                List<class_2338> atms = AtmNetworkRegistry.getAtmsForNetwork(networkId);
                // Gather names (async for stations)
                String[] names = new String[atms.size()];
                // pending counts the ATMs still waiting for a station name, and the reply goes out
                // when that count falls to zero.
                AtomicInteger pending = new AtomicInteger(0);

                // Every ATM outside an area is counted before any lookup starts, so a callback
                // that runs early cannot bring pending to zero while other lookups are still out.
                for (int i = 0; i < atms.size(); i++) {
                    class_2338 pos = atms.get(i);
                    BankArea atmArea = BankAreaManager.getAreaAt(pos);
                    if (atmArea != null) {
                        names[i] = atmArea.name;
                    } else {
                        names[i] = "";
                        pending.incrementAndGet();
                    }
                }

                // When every ATM lies in an area, or the network has no ATMs, the reply goes out
                // at once, with a count of zero in the second case.
                if (pending.get() == 0) {
                    sendAtmListResponse(player, atms, names);
                } else {
                    for (int i = 0; i < atms.size(); i++) {
                        if (names[i].isEmpty()) {
                            final int idx = i;
                            class_2338 pos = atms.get(i);
                            MtrStationLookup.findNearestStation(server, player.method_51469(),
                                pos.method_10263(), pos.method_10260(), stationName -> {
                                    // Each callback writes only its own index, and a null station
                                    // becomes an empty name.
                                    names[idx] = stationName != null ? stationName : "";
                                    // The callback that brings pending to zero sends the reply
                                    // with the names the array holds at that moment.
                                    if (pending.decrementAndGet() == 0) {
                                        sendAtmListResponse(player, atms, names);
                                    }
                                });
                        }
                    }
                }
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(PacketIds.CONFIGURATOR_LINK_ATM, (server, player, handler, buf, sender) -> {
            // Links an ATM position in a dimension to a network. An empty network id unlinks the
            // ATM, and the origin position stores the network on the held configurator instead.
            class_2338 pos = buf.method_10811();
            String dimension = buf.method_19772();
            String networkId = buf.method_19772();
            server.execute(() -> {
                // An empty network id unlinks the ATM, checked against the network it is linked to.
                String checkedNetworkId = networkId.isEmpty() ? AtmNetworkRegistry.getNetwork(pos, dimension) : networkId;
                // An unlink whose ATM has no current link, like an unknown network id, gets the
                // invalid-id reply. An empty id then shows as nothing after the colon.
                BankArea area = checkedNetworkId != null ? BankAreaManager.getAreaByNetworkId(checkedNetworkId) : null;
                if (area == null) {
                    player.method_7353(class_2561.method_43470("§cInvalid network ID: " + networkId), true);
                    return;
                }
                // The role's canLinkAtm decides, and owners and method_5687(2) players have the
                // OWNER role.
                BankRole role = getPlayerRole(area, player);
                if (role == null || !role.canLinkAtm()) {
                    player.method_7353(class_2561.method_43470("§cYou don't have permission to link ATMs to this network."), true);
                    return;
                }

                if (networkId.isEmpty()) {
                    AtmNetworkRegistry.unlink(pos, dimension);
                    player.method_7353(class_2561.method_43470("§aATM unlinked from: §b" + checkedNetworkId + "§7 (" + area.name + ")"), true);
                }
                // Origin position means the held configurator itself gets the network assigned
                else if (pos.equals(class_2338.field_10980)) {
                    // When the held stack is not a NetworkConfiguratorItem, the origin request
                    // does nothing and sends no reply.
                    class_1799 held = player.method_6047();
                    if (held.method_7909() instanceof NetworkConfiguratorItem) {
                        // The chosen network is kept in the held stack's LinkedNetwork tag.
                        held.method_7948().method_10582("LinkedNetwork", networkId);
                        player.method_7353(class_2561.method_43470("§aNetwork set to: §b" + networkId + "§7 (" + area.name + ")\n§7Shift+right-click an ATM to link it."), true);
                    }
                } else {
                // Any other position is linked to the given network in the given dimension through
                // AtmNetworkRegistry.link.
                AtmNetworkRegistry.link(pos, dimension, networkId);
                player.method_7353(class_2561.method_43470("§aATM linked to: §b" + networkId + "§7 (" + area.name + ")"), true);
                }
            });
        });


        ServerPlayNetworking.registerGlobalReceiver(PacketIds.TICKET_MACHINE_ACTION, (server, player, handler, buf, sender) -> {
            // Sells a ticket credit, paid in cash or from the bank account, and adds it to the
            // player's score on the mtr_balance scoreboard objective.
            String action = buf.method_19772();
            int index = buf.readInt();
            server.execute(() -> {
                // The machine sells ten tickets, index 0 to 9 ($1 to $512).
                if (index < 0 || index > 9) return;
                // The credit grows faster than the price. Example: index 3 costs 2^3 * 100 = 800
                // cents ($8.00) and adds ceil(8 * 13) = 104; index 0 costs 100 and adds 10; index
                // 9 costs 51,200 and adds 512 * 19 = 9,728.
                int addAmount = (int)Math.ceil(Math.pow(2, index) * (10 + index));
                long costCents = (long)Math.pow(2, index) * 100; // 1.00, 2.00, 4.00, etc

                // TICKET_CASH pays with carried cash and TICKET_BANK pays from the account
                // getOrCreate returns for the player's UUID. An unknown action, or too little
                // money, returns before any charge or credit.
                if ("TICKET_CASH".equals(action)) {
                    long cash = ModItems.countCashInInventory(player);
                    if (cash < costCents) return;
                    ModItems.removeCashFromInventory(player, costCents);
                } else if ("TICKET_BANK".equals(action)) {
                    BankAccount acc = BankAccountManager.getOrCreate(player.method_5667());
                    if (acc.balance < costCents) return;
                    acc.balance -= costCents;
                    acc.history.add(new TransactionEntry("TICKET", costCents, "Ticket Machine"));
                    BankAccountManager.save();
                } else return;

                // Add to MTR balance scoreboard
                class_269 scoreboard = player.method_51469().method_14170();
                // The objective is created on first use with the display name "Balance", and
                // reused after that.
                String objective = "mtr_balance";
                class_266 obj = scoreboard.method_1170(objective);
                if (obj == null) {
                    obj = scoreboard.method_1168(objective, class_274.field_1468, class_2561.method_43470("Balance"), class_274.class_275.field_1472, true, null);
                }
                // The player's score rises by addAmount on top of what it already held.
                class_9014 score = scoreboard.method_1180(player, obj);
                score.method_55410(score.method_55409() + addAmount);

                // Play sound
                player.method_51469().method_8396(null, player.method_24515(),
                    class_3417.field_14627, class_3419.field_15245, 1.0f, 1.0f);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(PacketIds.REQUEST_CARD, (server, player, handler, buf, sender) -> {
            // Issues a debit card for the bank the player stands in and opens that bank's account
            // on the way, unless the player already carries a card of the same bank.
            int style = buf.readInt(); // card style index, clamped to 0..2
            server.execute(() -> {
                class_2540 resp = PacketByteBufs.create();
                // Detect bank from the area the player is standing in
                BankArea area = BankAreaManager.getAreaAt(player.method_24515());
                // Outside any area the bank is "First National Bank", and the webhook then gets an
                // empty network id, colour 0 and an empty emoji.
                String bankName = area != null ? area.name : "First National Bank";
                // Cards are matched to a bank by their AccountId prefix, the abbreviation of the
                // bank name plus a dash; one such card is enough to refuse a new one.
                String prefix = BankAccount.abbreviate(bankName) + "-";

                // Scan inventory for existing card from this bank
                boolean hasCardForThisBank = false;
                for (int i = 0; i < player.method_31548().method_5439(); i++) {
                    class_1799 s = player.method_31548().method_5438(i);
                    if (s.method_7909() instanceof DebitCardItem) {
                        class_2487 nbt = s.method_7969();
                        if (nbt != null && nbt.method_10558("AccountId").startsWith(prefix)) {
                            hasCardForThisBank = true;
                            break;
                        }
                    }
                }
                if (hasCardForThisBank) {
                    resp.method_10814("You already have a debit card for " + bankName + ".");
                    resp.method_52964(false);
                } else {
                    // getOrCreate with the bank name selects or opens the account the card will
                    // carry, and the accounts are saved before the card is made.
                    BankAccount acc = BankAccountManager.getOrCreate(player.method_5667(), bankName);
                    BankAccountManager.save();
                    DiscordWebhook.onNewAccount(player.method_5477().getString(), bankName, acc.accountId, area != null ? area.networkId : "", area != null ? area.color : 0, area != null ? area.emoji : "");
                    BankWebServer.logActivity(player.method_5477().getString() + " opened account at " + bankName);
                    String holderName = player.method_5477().getString();
                    // The expiry year is the server clock's current year plus four.
                    int expiryYear = LocalDate.now().getYear() + 4;
                    // Style is clamped to 0..2: 5 becomes 2 and -1 becomes 0.
                    int safeStyle = Math.max(0, Math.min(2, style));
                    class_1799 card = DebitCardItem.createCard(safeStyle, holderName, acc.accountId, bankName, expiryYear);
                    if (!player.method_7270(card)) player.method_7328(card, false);
                    resp.method_10814("Here is your " + bankName + " debit card, " + holderName + "!\nKeep it safe — you'll need it at the ATM.");
                    resp.method_52964(true);
                }
                // The reply is a message followed by true when a card was issued, or false when it
                // was refused.
                ServerPlayNetworking.send(player, PacketIds.CARD_ISSUED, resp);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(PacketIds.CHEQUE_SIGN, (server, player, handler, buf, sender) -> {
            // Signs the unsigned cheque in the main hand for a recipient name and an amount in
            // cents, and records the account it is drawn on.
            String recipient = buf.method_19772(); long cents = buf.readLong();
            server.execute(() -> {
                class_1799 held = player.method_6047();
                // An unsigned ChequeItem in hand, a positive amount and a non-empty recipient are
                // all required; otherwise nothing happens and no reply is sent.
                if (!(held.method_7909() instanceof ChequeItem)) return;
                if (ChequeItem.isSigned(held)) return;
                if (cents <= 0 || recipient.isEmpty()) return;
                // Find the signer's own account (pre-stamped on the cheque, else the first debit card, else the default account)
                class_2487 existingNbt = held.method_7969();
                // Account choice in order: the pre-stamped SignerAccountId when that account is
                // the player's. Otherwise the default account, replaced by the first debit card's
                // account when that one is the player's.
                String preStampedAccountId = existingNbt != null ? existingNbt.method_10558("SignerAccountId") : "";
                BankAccount signerAcc;
                if (!preStampedAccountId.isEmpty()) {
                    // Use the pre-stamped account if it belongs to this player
                    signerAcc = BankAccountManager.getByAccountId(preStampedAccountId).orElse(null);
                    // A stamp naming an unknown account or someone else's account falls back to
                    // the default account, so neither the stamp nor a card can make the cheque
                    // draw on another player's account.
                    if (signerAcc == null || !signerAcc.playerUuid.equals(player.method_5667()))
                        signerAcc = BankAccountManager.getOrCreate(player.method_5667());
                } else {
                    // Fall back: default account, replaced by the first debit card's account if it belongs to this player
                    signerAcc = BankAccountManager.getOrCreate(player.method_5667());
                    for (int i = 0; i < player.method_31548().method_5439(); i++) {
                        class_1799 s = player.method_31548().method_5438(i);
                        if (s.method_7909() instanceof DebitCardItem) {
                            class_2487 cardNbt = s.method_7969();
                            if (cardNbt != null && cardNbt.method_10545("AccountId")) {
                                Optional<BankAccount> found = BankAccountManager.getByAccountId(cardNbt.method_10558("AccountId"));
                                if (found.isPresent() && found.get().playerUuid.equals(player.method_5667()))
                                    signerAcc = found.get();
                            }
                            // The scan stops at the first DebitCardItem even when its account
                            // cannot be used, so later cards are not tried.
                            break;
                        }
                    }
                }
                class_2487 nbt = held.method_7948();
                nbt.method_10582("Recipient", recipient); nbt.method_10544("Amount", cents);
                nbt.method_10582("Signer", player.method_5477().getString()); nbt.method_10556("Signed", true);
                // SignerAccountId is the tag that the deposit handlers debit. Nothing leaves the
                // account at signing; the money moves only when the cheque is deposited.
                nbt.method_10582("SignerUUID", player.method_5667().toString());
                nbt.method_10582("SignerAccountId", signerAcc.accountId);
                player.method_7353(class_2561.method_43470("§aCheque signed for " + String.format("$%.2f", cents/100.0) + " to " + recipient + " (from " + signerAcc.accountId + ")"), true);
            });
        });





        ServerPlayNetworking.registerGlobalReceiver(PacketIds.CHEQUE_DEPOSIT, (server, player, handler, buf, sender) -> {
            // Deposits the first signed cheque made out to the player, at a teller or at an ATM as
            // the boolean says.
            boolean viaTeller = buf.readBoolean();
            server.execute(() -> {
                class_1799 cheque = null;
                int chequeSlot = -1;
                // The first matching slot wins, and the recipient is compared with the player's
                // name ignoring case.
                for (int i = 0; i < player.method_31548().method_5439(); i++) {
                    class_1799 s = player.method_31548().method_5438(i);
                    if (s.method_7909() instanceof ChequeItem && ChequeItem.isSigned(s)) {
                        class_2487 nbt = s.method_7969();
                        if (nbt != null && nbt.method_10558("Recipient").equalsIgnoreCase(player.method_5477().getString())) {
                            cheque = s; chequeSlot = i; break;
                        }
                    }
                }
                if (cheque == null) { player.method_7353(class_2561.method_43470("§cNo cheque made out to you found."), true); return; }
                class_2487 nbt = cheque.method_7969();
                long cents = nbt.method_10537("Amount");
                String signer = nbt.method_10558("Signer");
                // Verify signer account has sufficient funds
                String signerAccountId = nbt.method_10558("SignerAccountId");
                BankAccount chargedSigner = null;
                // A cheque drawn on an account is paid from it before the depositor is credited. A
                // missing, frozen or short account bounces the cheque, which is removed from the
                // inventory with no credit.
                if (!signerAccountId.isEmpty()) {
                    Optional<BankAccount> signerAccOpt = BankAccountManager.getByAccountId(signerAccountId);
                    if (!signerAccOpt.isPresent()) {
                        player.method_7353(class_2561.method_43470("§cCheque bounced — signer's account not found."), true);
                        player.method_31548().method_5441(chequeSlot);
                        return;
                    }
                    BankAccount signerAcc = signerAccOpt.get();
                    if (signerAcc.frozen || signerAcc.balance < cents) {
                        player.method_7353(class_2561.method_43470(signerAcc.frozen ? "§cCheque bounced — signer's account is frozen." : "§cCheque bounced — signer has insufficient funds."), true);
                        player.method_31548().method_5441(chequeSlot);
                        return;
                    }
                    // Taking funds from signer account
                    signerAcc.balance -= cents;
                    // The signer is debited before the recipient's account and the ATM are known.
                    // chargedSigner remembers the debit so the ATM path can undo it.
                    signerAcc.history.add(new TransactionEntry("CHEQUE_CASHED", cents, "Cheque", "Cheque to " + player.method_5477().getString() + " cashed"));
                    chargedSigner = signerAcc;
                }
                // Find target account — prefer the card inserted in the ATM, fall back to bank lookup
                BankAccount acc = null;
                {
                    // The credited account is the one on the debit card inserted in the ATM,
                    // otherwise the player's account for the bank area they stand in, found with
                    // an empty name outside any area.
                    class_1799 heldCard = AtmBlock.heldCards.get(player.method_5667());
                    if (heldCard != null && heldCard.method_7909() instanceof DebitCardItem) {
                        class_2487 cardNbt = heldCard.method_7969();
                        if (cardNbt != null && cardNbt.method_10545("AccountId")) {
                            acc = BankAccountManager.getByAccountId(cardNbt.method_10558("AccountId")).orElse(null);
                        }
                    }
                }
                if (acc == null) {
                    BankArea chequeArea = BankAreaManager.getAreaAt(player.method_24515());
                    String chequeBankName = chequeArea != null ? chequeArea.name : "";
                    acc = BankAccountManager.getOrCreate(player.method_5667(), chequeBankName);
                }

                // A teller credits the full amount to the balance at once, with no ATM check and
                // no pending record.
                if (viaTeller) {
                    // Teller: instant full deposit
                    acc.balance += cents;
                    acc.history.add(new TransactionEntry("CHEQUE_DEPOSIT", cents, "Teller", "Cheque from " + signer));
                    player.method_7353(class_2561.method_43470("§aCheque deposited: " + String.format("$%.2f", cents/100.0)), true);
                } else {
                    // ATM: must be near a bank ATM
                    String dimension = player.method_51469().method_27983().method_29177().toString();
                    // The ATM path needs a linked ATM at the player's position or among the
                    // positions method_25996 yields within 3 of it; the first linked one found
                    // supplies the network.
                    String linkedNetwork = AtmNetworkRegistry.getNetwork(player.method_24515(), dimension);
                    if (linkedNetwork == null) {
                        // Try a 3-block radius
                        class_2338 pPos = player.method_24515();
                        outer:
                        for (class_2338 check : class_2338.method_25996(pPos, 3, 3, 3)) {
                            String net2 = AtmNetworkRegistry.getNetwork(check, dimension);
                            if (net2 != null) { linkedNetwork = net2; break outer; }
                        }
                    }
                    BankArea area = linkedNetwork != null ? BankAreaManager.getAreaByNetworkId(linkedNetwork) : null;
                    // Without a bank ATM the signer's debit is reversed: the balance is restored
                    // and the last history entry, the CHEQUE_CASHED one just added, is removed.
                    // The cheque stays in the inventory because the handler returns before
                    // removing it.
                    if (area == null) {
                        // Undo the signer debit; the cheque stays with the player
                        if (chargedSigner != null) {
                            chargedSigner.balance += cents;
                            chargedSigner.history.remove(chargedSigner.history.size() - 1);
                        }
                        player.method_7353(class_2561.method_43470("§cCheques can only be deposited at a bank ATM."), true);
                        return;
                    }
                    // ATM deposits go through addPendingDeposit with the current game time.
                    long gameTime = player.method_51469().method_8510();
                    acc.addPendingDeposit(cents, gameTime, "Cheque from " + signer);

                    // The reply changes at 10,000 cents ($100): below it the deposit is reported
                    // as instant, and from there on 30% is reported as available now. Example:
                    // 25,000 cents give 7,500, shown as $75.00.
                    if (cents < 10000) {
                        player.method_7353(class_2561.method_43470("§aCheque deposited instantly: " + String.format("$%.2f", cents/100.0)), true);
                    } else {
                        long immediate = (long)(cents * 0.30);
                        player.method_7353(class_2561.method_43470("§aCheque deposited. " + String.format("$%.2f", immediate/100.0) + " available now, remainder on 5-day hold."), true);
                    }
                }
                // The cheque is removed and the accounts are saved only on the paths that reach
                // this point; the bounce paths removed the cheque themselves.
                player.method_31548().method_5441(chequeSlot);
                BankAccountManager.save();
            });
        });

        // =========== CHEQUE BOOK TEAR-OUT ===========
        ServerPlayNetworking.registerGlobalReceiver(PacketIds.CHEQUE_BOOK_TEAR, (server, player, handler, buf, sender) -> {
            // Tears one cheque out of the first cheque book found in the inventory.
            server.execute(() -> {
                for (int i = 0; i < player.method_31548().method_5439(); i++) {
                    class_1799 s = player.method_31548().method_5438(i);
                    if (s.method_7909() instanceof ChequeBookItem) {
                        // A first book reporting zero or fewer cheques ends the search with a
                        // reply, even if a later slot holds another book.
                        int remaining = ChequeBookItem.getChequesRemaining(s);
                        if (remaining <= 0) { player.method_7353(class_2561.method_43470("§cCheque book is empty!"), true); return; }
                        String bookAccountId = ChequeBookItem.getAccountId(s);
                        ChequeBookItem.decrementCheques(s);
                        // A book emptied by this tear is removed from its slot. The message still
                        // reports the count, read before the decrement, minus one, so the last
                        // tear shows 0 remaining.
                        if (ChequeBookItem.getChequesRemaining(s) <= 0) {
                            player.method_31548().method_5441(i); // Remove empty book
                        }
                        class_1799 cheque = new class_1799(ModItems.CHEQUE);
                        // A book tied to an account pre-stamps SignerAccountId and SignerUUID, and
                        // CHEQUE_SIGN then draws on that account if it belongs to the signer.
                        if (!bookAccountId.isEmpty()) {
                            cheque.method_7948().method_10582("SignerAccountId", bookAccountId);
                            cheque.method_7948().method_10582("SignerUUID", player.method_5667().toString());
                        }
                        if (!player.method_7270(cheque)) player.method_7328(cheque, false);
                        player.method_7353(class_2561.method_43470("§aCheque torn out. " + (remaining - 1) + " remaining."), true);
                        return;
                    }
                }
                player.method_7353(class_2561.method_43470("§cNo cheque book found."), true);
            });
        });

        // =========== FAKE CHEQUE SIGNING ===========
        ServerPlayNetworking.registerGlobalReceiver(PacketIds.FAKE_CHEQUE_SIGN, (server, player, handler, buf, sender) -> {
            // Fills out a FakeChequeItem the way CHEQUE_SIGN fills a real cheque, but with no
            // account tags and with a Counterfeit tag.
            String recipient = buf.method_19772(); long cents = buf.readLong();
            server.execute(() -> {
                class_1799 held = player.method_6047();
                if (!(held.method_7909() instanceof FakeChequeItem)) return;
                if (FakeChequeItem.isSigned(held)) return;
                if (cents <= 0 || recipient.isEmpty()) return;
                class_2487 nbt = held.method_7948();
                nbt.method_10582("Recipient", recipient); nbt.method_10544("Amount", cents);
                nbt.method_10582("Signer", player.method_5477().getString()); nbt.method_10556("Signed", true);
                nbt.method_10556("Counterfeit", true);
                player.method_7353(class_2561.method_43470("§aCheque filled out for " + String.format("$%.2f", cents/100.0) + " to " + recipient), true);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(PacketIds.CHEQUE_BOOK_PURCHASE, (server, player, handler, buf, sender) -> {
            server.execute(() -> {
                // A cheque book costs 500 cents, charged to the player's account for the bank area
                // they stand in.
                long cost = 500; // $5 per book
                BankArea area = BankAreaManager.getAreaAt(player.method_24515());
                String bankName = area != null ? area.name : "";
                BankAccount acc = BankAccountManager.getOrCreate(player.method_5667(), bankName);
                if (acc.balance < cost) {
                    player.method_7353(class_2561.method_43470("§cInsufficient funds. Cheque book costs $5.00."), true);
                    return;
                }
                acc.balance -= cost;
                acc.history.add(new TransactionEntry("PURCHASE", cost, "Teller", "Cheque book purchase"));
                BankAccountManager.save();
                // The book records the id of the account that paid, and cheques torn from it carry
                // that id as SignerAccountId.
                class_1799 book = ChequeBookItem.createBook(acc.accountId);
                if (!player.method_7270(book)) player.method_7328(book, false);
                player.method_7353(class_2561.method_43470("§aCheque book purchased for $5.00."), true);
            });
        });

        // =========== ATM DEPOSIT SLOT ===========
        ServerPlayNetworking.registerGlobalReceiver(PacketIds.CHEQUE_LIST_REQUEST, (server, player, handler, buf, sender) -> {
            // Lists the cheques that can be deposited: signed real or fake cheques addressed to
            // the player, each sent as slot, amount and signer.
            boolean viaTeller = buf.readBoolean();
            server.execute(() -> {
                class_2540 resp = PacketByteBufs.create();
                // The teller flag is written back first, ahead of the count.
                resp.method_52964(viaTeller);
                // Collect valid cheques
                List<int[]> cheques = new ArrayList<>();
                List<String> signers = new ArrayList<>();
                for (int i = 0; i < player.method_31548().method_5439(); i++) {
                    class_1799 s = player.method_31548().method_5438(i);
                    boolean isCheque = s.method_7909() instanceof ChequeItem
                        || s.method_7909() instanceof FakeChequeItem;
                    if (!isCheque) continue;
                    class_2487 nbt = s.method_7969();
                    if (nbt != null && nbt.method_10577("Signed") &&
                        nbt.method_10558("Recipient").equalsIgnoreCase(player.method_5477().getString())) {
                        // Slot and amount travel together in an int pair, and the signer is kept
                        // at the same index in a parallel list.
                        cheques.add(new int[]{i, (int)nbt.method_10537("Amount")});
                        signers.add(nbt.method_10558("Signer"));
                    }
                }
                resp.method_53002(cheques.size());
                for (int i = 0; i < cheques.size(); i++) {
                    resp.method_53002(cheques.get(i)[0]); // slot
                    resp.method_52974(cheques.get(i)[1]); // amount
                    resp.method_10814(signers.get(i));
                }
                ServerPlayNetworking.send(player, PacketIds.CHEQUE_LIST_RESPONSE, resp);
            });
        });

        ServerPlayNetworking.registerGlobalReceiver(PacketIds.CHEQUE_DEPOSIT_SLOT, (server, player, handler, buf, sender) -> {
            // Deposits the cheque in one chosen slot, real or fake. The slot has to lie inside the
            // inventory, and the stack has to be a signed cheque addressed to the player.
            int slot = buf.readInt();
            boolean viaTeller = buf.readBoolean();
            server.execute(() -> {
                if (slot < 0 || slot >= player.method_31548().method_5439()) return;
                class_1799 s = player.method_31548().method_5438(slot);
                boolean isCheque = s.method_7909() instanceof ChequeItem
                    || s.method_7909() instanceof FakeChequeItem;
                class_2487 nbt = s.method_7969();
                if (!isCheque || nbt == null || !nbt.method_10577("Signed")) {
                    player.method_7353(class_2561.method_43470("§cNo valid cheque in that slot."), true); return;
                }
                if (nbt == null || !nbt.method_10558("Recipient").equalsIgnoreCase(player.method_5477().getString())) {
                    player.method_7353(class_2561.method_43470("§cThat cheque is not made out to you."), true); return;
                }
                String signer = nbt.method_10558("Signer");
                long cents = nbt.method_10537("Amount");

                // A real cheque drawn on an account debits that account now, or bounces and is
                // removed when the account is missing, frozen or short. Fake cheques skip this, so
                // no account pays for them here.
                if (!FakeChequeItem.isFake(s)) {
                    String signerAccountId = nbt.method_10558("SignerAccountId");
                    if (!signerAccountId.isEmpty()) {
                        Optional<BankAccount> signerAccOpt = BankAccountManager.getByAccountId(signerAccountId);
                        if (!signerAccOpt.isPresent()) {
                            player.method_7353(class_2561.method_43470("§cCheque bounced — signer's account not found."), true);
                            player.method_31548().method_5441(slot);
                            return;
                        }
                        BankAccount signerAcc = signerAccOpt.get();
                        if (signerAcc.frozen || signerAcc.balance < cents) {
                            player.method_7353(class_2561.method_43470(signerAcc.frozen ? "§cCheque bounced — signer's account is frozen." : "§cCheque bounced — signer has insufficient funds."), true);
                            player.method_31548().method_5441(slot);
                            return;
                        }
                        signerAcc.balance -= cents;
                        signerAcc.history.add(new TransactionEntry(
                            "CHEQUE_CASHED", cents, "Cheque",
                            "Cheque to " + player.method_5477().getString() + " cashed"));
                    }
                }

                // The credited account is chosen as in CHEQUE_DEPOSIT: the inserted debit card's
                // account, else the account for the area the player stands in.
                BankAccount acc = null;
                {
                    class_1799 heldCard = AtmBlock.heldCards.get(player.method_5667());
                    if (heldCard != null && heldCard.method_7909() instanceof DebitCardItem) {
                        class_2487 cardNbt = heldCard.method_7969();
                        if (cardNbt != null && cardNbt.method_10545("AccountId"))
                            acc = BankAccountManager.getByAccountId(cardNbt.method_10558("AccountId")).orElse(null);
                    }
                }
                if (acc == null) {
                    BankArea chequeArea = BankAreaManager.getAreaAt(player.method_24515());
                    String chequeBankName = chequeArea != null ? chequeArea.name : "";
                    acc = BankAccountManager.getOrCreate(player.method_5667(), chequeBankName);
                }
                // FAKE CHEQUE CHECK
                if (FakeChequeItem.isFake(s)) {
                    // A fake cheque gets through when the method_43057 value from the player's
                    // method_6051 is below 0.3f; otherwise it is caught and penalised below.
                    boolean slippedThrough = player.method_6051().method_43057() < 0.3f;
                    if (slippedThrough) {
                        long gameTime = player.method_51469().method_8510();
                        // A fake cheque that gets through is credited as the messages describe: in
                        // full under 10,000 cents, otherwise 30% at once. Example: 20,000 cents
                        // credit 6,000 now.
                        if (cents < 10000) {
                            acc.balance += cents;
                            acc.history.add(new TransactionEntry("CHEQUE_DEPOSIT", cents, viaTeller ? "Teller" : "ATM", "Cheque from " + signer + " (instant)"));
                        } else {
                            long immediate = (long)(cents * 0.30);
                            acc.balance += immediate;
                            acc.history.add(new TransactionEntry("CHEQUE_DEPOSIT", immediate, viaTeller ? "Teller" : "ATM", "Cheque from " + signer + " (30% released)"));
                        }
                        // The FRAUD pending record releases at gameTime + 20 * 60 * 100, that is
                        // 120,000 later. It has amount -1 and a description holding the full
                        // amount and the signer, such as "FRAUD:20000:<signer>".
                        long releaseTime = gameTime + (20L * 60L * 100L);
                        acc.pendingDeposits.add(new BankAccount.PendingDeposit(-1, releaseTime, "FRAUD:" + cents + ":" + signer));
                        player.method_31548().method_5441(slot);
                        BankAccountManager.save();
                        String msg = "Cheque from " + signer + " deposited: " + String.format("$%.2f", cents/100.0);
                        if (cents >= 10000) { long imm = (long)(cents * 0.30); msg += "\n" + String.format("$%.2f", imm/100.0) + " available now, remainder on hold."; }
                        class_2540 resp = PacketByteBufs.create();
                        resp.method_10814(msg); resp.method_52974(acc.balance); resp.method_52974(acc.savings);
                        ServerPlayNetworking.send(player, PacketIds.TELLER_RESPONSE, resp);
                        class_2540 resp2 = PacketByteBufs.create();
                        // This ATM reply reports the fixed 120,000 hold length instead of scanning
                        // the pending list as the real-cheque path does.
                        resp2.method_10814(msg); resp2.method_52974(acc.balance); resp2.method_52974(acc.savings); resp2.method_52974(acc.getHeldAmount()); resp2.method_52974(20L * 60L * 100L);
                        ServerPlayNetworking.send(player, PacketIds.ATM_RESPONSE, resp2);
                        return;
                    }
                    // The fine is half the cheque, with a floor of 5,000 cents. Example: 30,000
                    // cents give 15,000; 6,000 cents give 3,000, which is raised to 5,000.
                    long fine = Math.max(5000, cents / 2);
                    // The strike, the bounty and the frozen flag are set whether or not the fine
                    // can be paid. The fine always adds to the bounty, and it leaves the balance
                    // only when the balance covers all of it.
                    acc.fraudStrikes++;
                    acc.bounty += fine;
                    acc.frozen = true;
                    if (acc.balance >= fine) { acc.balance -= fine; acc.history.add(new TransactionEntry("FRAUD_FINE", fine, "Bank Security", "Counterfeit cheque penalty")); }
                    player.method_31548().method_5441(slot);
                    BankAccountManager.save();
                    // The owner of the area the player stands in is warned when online; outside an
                    // area the bank is named "Unknown".
                    BankArea fraudArea = BankAreaManager.getAreaAt(player.method_24515());
                    String fraudBankName = fraudArea != null ? fraudArea.name : "Unknown";
                    if (fraudArea != null && fraudArea.ownerUuid != null) {
                        class_3222 owner = player.method_5682().method_3760().method_14602(fraudArea.ownerUuid);
                        if (owner != null) owner.method_7353(class_2561.method_43470("§c§l[SECURITY] §r§c" + player.method_5477().getString() + " attempted to deposit a counterfeit cheque at " + fraudBankName + ". Account frozen. Strikes: " + acc.fraudStrikes), false);
                    }
                    DiscordWebhook.onFraudDetected(player.method_5477().getString(), acc.accountId, cents, acc.fraudStrikes, acc.bounty, fraudBankName);
                    player.method_7353(class_2561.method_43470("§c§l⚠ CHEQUE VERIFICATION FAILED\n§cThis cheque has been flagged as counterfeit.\n§cThe cheque has been confiscated.\n§cFine: " + String.format("$%.2f", fine/100.0) + "\n§cFraud Strikes: " + acc.fraudStrikes + "\n§cBounty: " + String.format("$%.2f", acc.bounty/100.0) + "\n§c§lYour account has been FROZEN.\n§7Visit a bank teller to resolve this."), false);
                    return;
                }
                // Both routes record a real cheque through addPendingDeposit with the current game
                // time.
                if (viaTeller) {
                    long gameTime = player.method_51469().method_8510();
                    acc.addPendingDeposit(cents, gameTime, "Cheque from " + signer);
                } else {
                    long gameTime = player.method_51469().method_8510();
                    acc.addPendingDeposit(cents, gameTime, "Cheque from " + signer);
                }

                player.method_31548().method_5441(slot);
                BankAccountManager.save();
                String msg = "Cheque from " + signer + " deposited: " + String.format("$%.2f", cents/100.0);
                // The message uses the same 10,000-cent threshold as the ATM path in
                // CHEQUE_DEPOSIT.
                if (cents >= 10000) {
                    long immediate = (long)(cents * 0.30);
                    msg += "\n" + String.format("$%.2f", immediate/100.0) + " available now, remainder on hold.";
                }
                // Send TELLER_RESPONSE so the teller screen updates
                class_2540 resp = PacketByteBufs.create();
                // Both screens get a reply; the ATM one also carries the held amount and the
                // longest remaining hold.
                resp.method_10814(msg); resp.method_52974(acc.balance); resp.method_52974(acc.savings);
                ServerPlayNetworking.send(player, PacketIds.TELLER_RESPONSE, resp);
                // Also update ATM screen
                class_2540 resp2 = PacketByteBufs.create();
                resp2.method_10814(msg); resp2.method_52974(acc.balance); resp2.method_52974(acc.savings);
                resp2.method_52974(acc.getHeldAmount());
                // Send longest remaining hold time for display
                long holdTicks = 0;
                long gt = player.method_51469().method_8510();
                // holdTicks is the largest releaseTimestamp minus now over the pending deposits;
                // released ones give negative values and leave it at 0. Example: releases 400 and
                // 1,200 after now give 1,200.
                for (BankAccount.PendingDeposit pd : acc.pendingDeposits) {
                    long rem = pd.releaseTimestamp - gt;
                    if (rem > holdTicks) holdTicks = rem;
                }
                resp2.method_52974(holdTicks);
                ServerPlayNetworking.send(player, PacketIds.ATM_RESPONSE, resp2);
            });
    });



        // Loan actions
        ServerPlayNetworking.registerGlobalReceiver(PacketIds.LOAN_ACTION, (server, player, handler, buf, sender) -> {
            // Loan actions work on the account getOrCreate gives for the player's UUID. Every case
            // writes one message, and the reply always ends with that account's balance and
            // savings.
            String action = buf.method_19772();
            long amount = buf.readLong();
            server.execute(() -> {
                class_2540 resp = PacketByteBufs.create();
                BankAccount acc = BankAccountManager.getOrCreate(player.method_5667());
                switch (action) {
                    case "APPLY" -> {
                        // APPLY refuses a second loan, then an amount above the credit-score
                        // maximum, then one under 1,000 cents, in that order. So when the maximum
                        // is itself below $10, any request gets one of the last two refusals.
                        LoanManager.Loan existing = LoanManager.getLoan(player.method_5667());
                        if (existing != null) { resp.method_10814("You already have an active loan. Pay it off first."); break; }
                        long maxLoan = LoanManager.getMaxLoanForPlayer(player.method_5667());
                        if (amount > maxLoan) { resp.method_10814("Maximum loan for your credit score: " + formatMoney(maxLoan)); break; }
                        if (amount < 1000) { resp.method_10814("Minimum loan amount is $10.00."); break; }
                        long gameTime = player.method_51469().method_8510();
                        LoanManager.issueLoan(player.method_5667(), amount, gameTime);
                        resp.method_10814("Loan approved! " + formatMoney(amount) + " deposited to your account.");
                    }
                    case "PAY" -> {
                        boolean ok = LoanManager.makePayment(player.method_5667(), amount);
                        resp.method_10814(ok ? "Payment of " + formatMoney(amount) + " applied." : "Payment failed. Check your balance.");
                    }
                    case "STATUS" -> {
                        LoanManager.Loan loan = LoanManager.getLoan(player.method_5667());
                        // STATUS always includes the credit score, and without a loan it also
                        // gives the current maximum loan.
                        int score = LoanManager.getCreditScore(player.method_5667());
                        if (loan == null) { resp.method_10814("No active loan. Credit Score: " + score + "\nMax loan: " + formatMoney(LoanManager.getMaxLoanForPlayer(player.method_5667()))); break; }
                        resp.method_10814("Remaining: " + formatMoney(loan.remainingCents) + "\nMin payment: " + formatMoney(loan.getMinPayment()) + "\nMissed: " + loan.missedPayments + "\nCredit Score: " + score);
                    }
                    default -> resp.method_10814("Unknown loan action.");
                }
                resp.method_52974(acc.balance); resp.method_52974(acc.savings);
                ServerPlayNetworking.send(player, PacketIds.LOAN_RESPONSE, resp);
            });
        });

        // Stock actions
        ServerPlayNetworking.registerGlobalReceiver(PacketIds.STOCK_ACTION, (server, player, handler, buf, sender) -> {
            // Stock trades and the price list. buyStock and sellStock return null on success, or
            // an error message that is sent as it is.
            String action = buf.method_19772();
            String ticker = buf.method_19772();
            int shares = buf.readInt();
            server.execute(() -> {
                class_2540 resp = PacketByteBufs.create();
                switch (action) {
                    case "BUY" -> { String err = StockMarket.buyStock(player.method_5667(), ticker, shares); resp.method_10814(err != null ? err : "Bought " + shares + "x " + ticker); }
                    case "SELL" -> { String err = StockMarket.sellStock(player.method_5667(), ticker, shares); resp.method_10814(err != null ? err : "Sold " + shares + "x " + ticker); }
                    case "LIST" -> {
                        StringBuilder sb = new StringBuilder();
                        // Each line is ticker, name, price and change, with zero change counted as
                        // up. Example: a stock at 1,250 cents with a change of 3.25 prints "$12.50
                        // ▲3.3%" after its ticker and name.
                        for (StockMarket.Stock s : StockMarket.stocks) {
                            String arrow = s.getChangePercent() >= 0 ? "▲" : "▼";
                            sb.append(s.ticker).append(" (").append(s.name).append(") ").append(formatMoney(s.priceCents)).append(" ").append(arrow).append(String.format("%.1f%%", s.getChangePercent())).append("\n");
                        }
                        sb.append("Portfolio: ").append(formatMoney(StockMarket.getPortfolioValue(player.method_5667())));
                        resp.method_10814(sb.toString());
                    }
                    default -> resp.method_10814("Unknown stock action.");
                }
                // The reply always ends with the balance and savings of the account getOrCreate
                // gives, read after the trade.
                BankAccount acc = BankAccountManager.getOrCreate(player.method_5667());
                resp.method_52974(acc.balance); resp.method_52974(acc.savings);
                ServerPlayNetworking.send(player, PacketIds.STOCK_RESPONSE, resp);
            });
        });

        // Robbery packet
        ServerPlayNetworking.registerGlobalReceiver(PacketIds.ATM_ROBBERY, (server, player, handler, buf, sender) -> {
            // RobberyManager decides the robbery from the player, the sent position and the game
            // time, and its result string goes to the player as a message.
            class_2338 pos = buf.method_10811();
            server.execute(() -> {
                long gameTime = player.method_51469().method_8510();
                String result = RobberyManager.attemptRobbery(player, pos, gameTime);
                player.method_7353(class_2561.method_43470(result), false);
            });
        });


        ServerPlayNetworking.registerGlobalReceiver(PacketIds.BUSINESS_ACTION, (server, player, handler, buf, sender) -> {
            // Business account actions. name is the business name for OPEN, the employee's player
            // name for the card actions and the new name for RENAME. amount is a sum in cents or a
            // daily spending limit.
            String action = buf.method_19772();
            String name = buf.method_19772(); // name, player name, etc
            long amount = buf.readLong(); // amount or spending limit
            server.execute(() -> {
                class_2540 resp = PacketByteBufs.create();
                switch (action) {
                    case "OPEN" -> {
                        // One business account per owner: OPEN is refused while getByOwner finds
                        // one.
                        BusinessAccountManager.BusinessAccount existing = BusinessAccountManager.getByOwner(player.method_5667());
                        if (existing != null) { resp.method_10814("You already have a business account: " + existing.businessName); break; }
                        // The business is tied to the bank the player stands in, else "First
                        // National Bank", with empty or zero webhook fields in that case.
                        BankArea area = BankAreaManager.getAreaAt(player.method_24515());
                        String bankName = area != null ? area.name : "First National Bank";
                        BusinessAccountManager.BusinessAccount biz = BusinessAccountManager.create(player.method_5667(), name, bankName);
                        // Fire Discord webhook for business creation
                        DiscordWebhook.onNewBusinessAccount(player.method_5477().getString(), biz.businessName, biz.accountId, bankName, area != null ? area.networkId : "", area != null ? area.color : 0, area != null ? area.emoji : "");
                        BankWebServer.logActivity(player.method_5477().getString() + " opened business: " + biz.businessName);
                        resp.method_10814("Business account opened!\nName: " + biz.businessName + "\nID: " + biz.accountId);
                    }
                    case "DEPOSIT" -> {
                        BusinessAccountManager.BusinessAccount biz = BusinessAccountManager.getByOwner(player.method_5667());
                        if (biz == null) { resp.method_10814("No business account found."); break; }
                        BankAccount personal = BankAccountManager.getOrCreate(player.method_5667());
                        // DEPOSIT moves money from the personal account to the business; a zero or
                        // negative amount gets the insufficient-funds reply.
                        if (amount <= 0 || personal.balance < amount) { resp.method_10814("Insufficient personal funds."); break; }
                        personal.balance -= amount;
                        biz.deposit(amount, player.method_5477().getString());
                        personal.history.add(new TransactionEntry("BIZ_TRANSFER", amount, "Business", "Transfer to " + biz.businessName));
                        BankAccountManager.save(); BusinessAccountManager.save();
                        resp.method_10814("Deposited " + formatMoney(amount) + " to " + biz.businessName + ".\nBusiness balance: " + biz.getFormattedBalance());
                    }
                    case "DEPOSIT_CASH" -> {
                        BusinessAccountManager.BusinessAccount biz = BusinessAccountManager.getByOwner(player.method_5667());
                        if (biz == null) { resp.method_10814("No business account found."); break; }
                        long cashValue = ModItems.countCashInInventory(player);
                        if (cashValue <= 0) { resp.method_10814("You have no cash to deposit."); break; }
                        // All carried cash is counted and removed, and the amount
                        // removeCashFromInventory reports is deposited.
                        long removed = ModItems.removeCashFromInventory(player, cashValue);
                        if (removed > 0) {
                            biz.deposit(removed, player.method_5477().getString() + " (cash)");
                            BusinessAccountManager.save();
                            resp.method_10814("Deposited " + formatMoney(removed) + " cash to " + biz.businessName + ".\nBusiness balance: " + biz.getFormattedBalance());
                        } else { resp.method_10814("Could not remove cash from inventory."); }
                    }
                    case "DEPOSIT_CHEQUE" -> {
                        BusinessAccountManager.BusinessAccount biz = BusinessAccountManager.getByOwner(player.method_5667());
                        if (biz == null) { resp.method_10814("No business account found."); break; }
                        // Scan inventory for a signed cheque made out to this player
                        class_1799 cheque = null;
                        int chequeSlot = -1;
                        // Chooses the cheque the way CHEQUE_DEPOSIT does. A bounce here ends the
                        // action and leaves the cheque in the inventory.
                        for (int i = 0; i < player.method_31548().method_5439(); i++) {
                            class_1799 s = player.method_31548().method_5438(i);
                            if (s.method_7909() instanceof ChequeItem && ChequeItem.isSigned(s)) {
                                class_2487 nbt = s.method_7969();
                                if (nbt != null && nbt.method_10558("Recipient").equalsIgnoreCase(player.method_5477().getString())) {
                                    cheque = s; chequeSlot = i; break;
                                }
                            }
                        }
                        if (cheque == null) { resp.method_10814("No cheque made out to you found."); break; }
                        class_2487 nbt = cheque.method_7969();
                        long cents = nbt.method_10537("Amount");
                        String signer = nbt.method_10558("Signer");
                        // A cheque drawn on an account is paid from it; one that account cannot cover stays with the player.
                        String signerAccountId = nbt.method_10558("SignerAccountId");
                        // Every signer failure, including a missing or frozen account, is reported
                        // with the insufficient-funds wording.
                        if (!signerAccountId.isEmpty()) {
                            BankAccount signerAcc = BankAccountManager.getByAccountId(signerAccountId).orElse(null);
                            if (signerAcc == null || signerAcc.frozen || signerAcc.balance < cents) { resp.method_10814("Cheque bounced — signer has insufficient funds."); break; }
                            signerAcc.balance -= cents;
                            signerAcc.history.add(new TransactionEntry("CHEQUE_CASHED", cents, "Cheque", "Cheque to " + player.method_5477().getString() + " cashed"));
                            BankAccountManager.save();
                        }
                        // The cheque is credited in full to the business with no hold, then
                        // removed.
                        biz.deposit(cents, "Cheque from " + signer);
                        player.method_31548().method_5441(chequeSlot);
                        BusinessAccountManager.save();
                        resp.method_10814("Cheque deposited: " + formatMoney(cents) + " to " + biz.businessName + ".\nBusiness balance: " + biz.getFormattedBalance());
                    }
                    case "WITHDRAW" -> {
                        BusinessAccountManager.BusinessAccount biz = BusinessAccountManager.getByOwner(player.method_5667());
                        if (biz == null) { resp.method_10814("No business account found."); break; }
                        if (amount <= 0 || biz.balance < amount) { resp.method_10814("Insufficient business funds."); break; }
                        // WITHDRAW moves business money straight into the personal balance and
                        // logs an entry on each side.
                        biz.balance -= amount;
                        BankAccount personal = BankAccountManager.getOrCreate(player.method_5667());
                        personal.balance += amount;
                        biz.history.add(new TransactionEntry("BIZ_WITHDRAW", amount, player.method_5477().getString(), "Owner withdrawal"));
                        personal.history.add(new TransactionEntry("BIZ_TRANSFER_IN", amount, "Business", "Transfer from " + biz.businessName));
                        BankAccountManager.save(); BusinessAccountManager.save();
                        resp.method_10814("Withdrew " + formatMoney(amount) + " from " + biz.businessName + ".\nBusiness balance: " + biz.getFormattedBalance());
                    }
                    case "ISSUE_CARD" -> {
                        BusinessAccountManager.BusinessAccount biz = BusinessAccountManager.getByOwner(player.method_5667());
                        if (biz == null) { resp.method_10814("No business account found."); break; }
                        // name = target player name, amount = spending limit
                        class_3222 target = server.method_3760().method_14566(name);
                        // Card actions look the employee up among online players by the given
                        // name, and that same name is printed on the card.
                        if (target == null) { resp.method_10814("Player not found: " + name); break; }
                        biz.issueCard(target.method_5667(), name, amount);
                        BusinessAccountManager.save();
                        // The PIN shown to the owner is read back from employeeCards after
                        // issueCard, with "????" when no card is stored under the target's UUID.
                        BusinessAccountManager.EmployeeCard issuedCard = biz.employeeCards.get(target.method_5667());
                        String pin = issuedCard != null ? issuedCard.pin : "????";
                        class_1799 card = BusinessCardItem.createCard(name, biz.accountId, biz.businessName, amount);
                        // The card stack goes to the owner who asked, not to the employee, and the
                        // reply tells the owner to pass on the card and the PIN.
                        if (!player.method_7270(card)) player.method_7328(card, false);
                        resp.method_10814("Card created for " + name + "\nPIN: " + pin + "\nLimit: " + formatMoney(amount) + "/day\nGive the card and PIN to them.");
                    }
                    case "REVOKE_CARD" -> {
                        BusinessAccountManager.BusinessAccount biz = BusinessAccountManager.getByOwner(player.method_5667());
                        if (biz == null) { resp.method_10814("No business account found."); break; }
                        class_3222 target = server.method_3760().method_14566(name);
                        // Only an online employee's card is revoked. The save and the reply run in
                        // either case.
                        if (target != null) {
                            biz.revokeCard(target.method_5667());
                            target.method_7353(class_2561.method_43470("§cYour business card from " + biz.businessName + " has been revoked."), false);
                        }
                        BusinessAccountManager.save();
                        resp.method_10814("Card revoked for " + name + ".");
                    }
                    case "DEACTIVATE" -> {
                        // Toggle deactivate/reactivate card for an employee
                        BusinessAccountManager.BusinessAccount biz = BusinessAccountManager.getByOwner(player.method_5667());
                        if (biz == null) { resp.method_10814("No business account found."); break; }
                        // DEACTIVATE also works offline: with no online player of that name it
                        // searches the issued cards by employeeName, ignoring case, and toggles
                        // the first match.
                        class_3222 target = server.method_3760().method_14566(name);
                        UUID targetUuid = target != null ? target.method_5667() : null;
                        if (targetUuid == null) {
                            for (Map.Entry<UUID, BusinessAccountManager.EmployeeCard> entry : biz.employeeCards.entrySet()) {
                                if (entry.getValue().employeeName.equalsIgnoreCase(name)) { targetUuid = entry.getKey(); break; }
                            }
                        }
                        if (targetUuid != null && biz.employeeCards.containsKey(targetUuid)) {
                            BusinessAccountManager.EmployeeCard card = biz.employeeCards.get(targetUuid);
                            card.deactivated = !card.deactivated;
                            BusinessAccountManager.save();
                            String status = card.deactivated ? "deactivated" : "reactivated";
                            resp.method_10814("Card for " + name + " has been " + status + ".");
                            // Notify the player if online
                            if (target != null) target.method_7353(class_2561.method_43470("\u00a7eYour business card from " + biz.businessName + " has been " + status + "."), false);
                        } else {
                            resp.method_10814("No card found for " + name + ".");
                        }
                    }
                    case "SET_LIMIT" -> {
                        BusinessAccountManager.BusinessAccount biz = BusinessAccountManager.getByOwner(player.method_5667());
                        if (biz == null) { resp.method_10814("No business account found."); break; }
                        // SET_LIMIT needs the employee online and holding a card from this
                        // business, and then replaces the limit with amount.
                        class_3222 target = server.method_3760().method_14566(name);
                        if (target != null) {
                            BusinessAccountManager.EmployeeCard card = biz.employeeCards.get(target.method_5667());
                            if (card != null) {
                                card.spendingLimit = amount;
                                BusinessAccountManager.save();
                                resp.method_10814("Limit updated to " + formatMoney(amount) + "/day for " + name + ".");
                            } else resp.method_10814(name + " doesn't have a card.");
                        } else resp.method_10814("Player not found: " + name);
                    }
                    case "STATUS" -> {
                        BusinessAccountManager.BusinessAccount biz = BusinessAccountManager.getByOwner(player.method_5667());
                        if (biz == null) { resp.method_10814("No business account. Open one at a teller."); break; }
                        StringBuilder sb = new StringBuilder();
                        sb.append(biz.businessName).append("\nID: ").append(biz.accountId);
                        sb.append("\nBalance: ").append(biz.getFormattedBalance());
                        sb.append("\n\nEmployee Cards:");
                        if (biz.employeeCards.isEmpty()) { sb.append("\n  None issued"); }
                        else {
                            for (Map.Entry<UUID, BusinessAccountManager.EmployeeCard> entry : biz.employeeCards.entrySet()) {
                                BusinessAccountManager.EmployeeCard card = entry.getValue();
                                // STATUS lists each card with its PIN, limit and amount spent this
                                // cycle, so the PINs appear in the owner's reply.
                                sb.append("\n  ").append(card.employeeName).append(" - PIN: ").append(card.pin)
                                  .append(" Limit: ").append(formatMoney(card.spendingLimit))
                                  .append(" Spent: ").append(formatMoney(card.spentThisCycle));
                                if (card.deactivated) sb.append(" [INACTIVE]");
                            }
                        }
                        resp.method_10814(sb.toString());
                    }
                    case "HISTORY" -> {
                        BusinessAccountManager.BusinessAccount biz = BusinessAccountManager.getByOwner(player.method_5667());
                        if (biz == null) { resp.method_10814("No business account found."); break; }
                        StringBuilder sb = new StringBuilder();
                        sb.append(biz.businessName).append(" - Recent Transactions\n\n");
                        // HISTORY shows the last ten entries, oldest first, and marks an entry
                        // incoming when its type contains DEPOSIT or IN. Example: CHEQUE_DEPOSIT
                        // and BIZ_TRANSFER_IN get +, and BIZ_WITHDRAW gets -.
                        int start = Math.max(0, biz.history.size() - 10);
                        for (int i = start; i < biz.history.size(); i++) {
                            TransactionEntry e = biz.history.get(i);
                            String sign = (e.type.contains("DEPOSIT") || e.type.contains("IN")) ? "+" : "-";
                            sb.append(sign).append(formatMoney(e.amountCents)).append(" ").append(e.description).append(" (").append(e.getFormattedDate()).append(")\n");
                        }
                        if (biz.history.isEmpty()) sb.append("No transactions yet.");
                        resp.method_10814(sb.toString());
                    }
                    case "RENAME" -> {
                        BusinessAccountManager.BusinessAccount biz = BusinessAccountManager.getByOwner(player.method_5667());
                        if (biz == null) { resp.method_10814("No business account found."); break; }
                        // The new name is trimmed, and a name that is empty after trimming is
                        // refused.
                        String newName = name.trim();
                        if (newName.isEmpty()) { resp.method_10814("Name cannot be empty."); break; }
                        String oldName = biz.businessName;
                        biz.businessName = newName;
                        BusinessAccountManager.save();
                        resp.method_10814("Business renamed from \"" + oldName + "\" to \"" + newName + "\".");
                    }
                    case "VIEW_OVERVIEW" -> {
                        BusinessAccountManager.BusinessAccount biz = BusinessAccountManager.getByOwner(player.method_5667());
                        if (biz == null) { resp.method_10814("No business account found."); break; }
                        // VIEW_OVERVIEW sends the overview packet and an empty message on
                        // BUSINESS_RESPONSE.
                        sendBusinessOverview(player, biz);
                        // No chat response needed — screen handles it
                        resp.method_10814("");
                    }

                    case "CLOSE" -> {
                        BusinessAccountManager.BusinessAccount biz = BusinessAccountManager.getByOwner(player.method_5667());
                        if (biz == null) { resp.method_10814("No business account found."); break; }
                        // Issue cheque for remaining balance
                        if (biz.balance > 0) {
                            // CLOSE pays a positive balance out as a signed cheque to the owner.
                            // The business name is the Signer and there is no SignerAccountId, so
                            // depositing the cheque debits no account.
                            class_1799 cheque = new class_1799(ModItems.CHEQUE);
                            class_2487 nbt = cheque.method_7948();
                            nbt.method_10582("Recipient", player.method_5477().getString());
                            nbt.method_10544("Amount", biz.balance);
                            nbt.method_10582("Signer", biz.businessName);
                            nbt.method_10556("Signed", true);
                            if (!player.method_7270(cheque)) player.method_7328(cheque, false);
                        }
                        // Remove this business's cards from the inventory
                        for (int i = 0; i < player.method_31548().method_5439(); i++) {
                            // Business cards of this account are taken only from the owner's
                            // inventory; cards already handed to employees are not touched here.
                            class_1799 s = player.method_31548().method_5438(i);
                            if (s.method_7909() instanceof BusinessCardItem) {
                                class_2487 cardNbt = s.method_7969();
                                if (cardNbt != null && cardNbt.method_10558("AccountId").equals(biz.accountId)) {
                                    player.method_31548().method_5441(i); i--;
                                }
                            }
                        }
                        // The balance is kept for the reply before the account is removed; a zero
                        // or negative balance closes with no cheque, and the reply shows that
                        // amount.
                        long closedBalance = biz.balance;
                        BusinessAccountManager.accounts.remove(biz);
                        BusinessAccountManager.save();
                        DiscordWebhook.onBusinessClosed(player.method_5477().getString(), biz.businessName, biz.accountId, biz.bankName, biz.networkId, 0, "");
                        BankWebServer.logActivity(player.method_5477().getString() + " closed business: " + biz.businessName);
                        resp.method_10814("Business account closed. Cheque issued for " + formatMoney(closedBalance) + ".");
                    }
                    default -> resp.method_10814("Unknown business action.");
                }
                // Every case writes exactly one string, so the reply always carries a single
                // message.
                ServerPlayNetworking.send(player, PacketIds.BUSINESS_RESPONSE, resp);
            });
        });
    }

    /**
     * Runs one teller or ATM action on the player's account at the nearby bank, then saves, fires
     * the API hooks and replies to both screens unless the result is empty. source labels the
     * history entries and messages.
     */
    private static void handleBankAction(class_3222 player, String action, long amount, String targetId, String source) {
        // Find the bank area the player is in, falling back to scanning nearby
        BankArea area = BankAreaManager.getAreaAt(player.method_24515());
        // Outside every area, the first position from method_25996 within 5 of the player that
        // lies in an area picks the bank. When none does, the bank name and network id stay empty.
        if (area == null) {
            // Player isn't inside a bank region — scan nearby for a bank area
            for (class_2338 check : class_2338.method_25996(player.method_24515(), 5, 5, 5)) {
                area = BankAreaManager.getAreaAt(check);
                if (area != null) break;
            }
        }
        String bankName = area != null ? area.name : "";
        String networkId = area != null ? area.networkId : "";
        // The account is the player's account for this bank name. An empty network id means the
        // actions below touch no bank operating funds.
        BankAccount acc = BankAccountManager.getOrCreate(player.method_5667(), bankName);
        String result;

        switch (action) {
            case "DEPOSIT_CASH" -> {
                // DEPOSIT_CASH deposits all carried cash, and the removed amount also goes into
                // the bank's operating funds.
                long cashValue = ModItems.countCashInInventory(player);
                if (cashValue <= 0) { result = "You have no cash to deposit."; }
                else {
                    long removed = ModItems.removeCashFromInventory(player, cashValue);
                    if (removed > 0) {
                        acc.deposit(removed, source, "Cash deposit via " + source);
                        if (!networkId.isEmpty()) PayrollManager.depositToBank(networkId, removed);
                        result = "Deposited " + formatMoney(removed) + " cash.\nBalance: " + acc.getFormattedBalance();
                        BankWebServer.logActivity(player.method_5477().getString() + " deposited " + formatMoney(removed) + " cash");
                    } else { result = "Could not remove cash from inventory."; }
                }
            }
            case "DEPOSIT" -> {
                // DEPOSIT takes exactly amount in cash, after checking that the amount is positive
                // and no more than the cash carried.
                if (acc.frozen) { result = "Account is frozen."; }
                else if (amount <= 0 || ModItems.countCashInInventory(player) < amount) { result = "Insufficient cash."; }
                else {
                    long removed = ModItems.removeCashFromInventory(player, amount);
                    if (removed <= 0) { result = "Could not remove cash from inventory."; }
                    else {
                        boolean ok = acc.deposit(removed, source);
                        result = ok ? "Deposited " + formatMoney(removed) + ". Balance: " + acc.getFormattedBalance() : "Account is frozen.";
                        if (ok) {
                            if (!networkId.isEmpty()) PayrollManager.depositToBank(networkId, removed);
                            BankWebServer.logActivity(player.method_5477().getString() + " deposited " + formatMoney(removed));
                        }
                    }
                }
            }
            case "WITHDRAW" -> {
                // WITHDRAW checks the bank's operating funds first, then lets acc.withdraw decide
                // on balance and frozen state. Only a successful withdrawal reduces the bank's
                // funds and pays out notes.
                if (!networkId.isEmpty() && PayrollManager.getBankFunds(networkId) < amount) {
                    result = "Bank has insufficient operating funds for this withdrawal.";
                } else {
                    boolean ok = acc.withdraw(amount, source);
                    if (ok) {
                        if (!networkId.isEmpty()) PayrollManager.withdrawFromBank(networkId, amount);
                        List<class_1799> notes = ModItems.makeChange(amount);
                        notes.forEach(n -> { if (!player.method_7270(n)) player.method_7328(n, false); });
                        result = "Withdrew " + formatMoney(amount) + ". Cash dispensed.\nBalance: " + acc.getFormattedBalance();
                        BankWebServer.logActivity(player.method_5477().getString() + " withdrew " + formatMoney(amount));
                    } else {
                        result = acc.frozen ? "Account is frozen." : "Insufficient funds.";
                    }
                }
            }

            case "WITHDRAW_BILLS" -> {
                // WITHDRAW_BILLS reads targetId as value:count pairs separated by commas, values
                // in cents. Example: "2000:3,500:1" asks for 6,500 cents when both values are
                // known bills.
                long totalRequested = 0;
                List<int[]> selections = new ArrayList<>();
                if (!targetId.isEmpty()) {
                    for (String part : targetId.split(",")) {
                        // A part without exactly one colon is skipped, and a side that is not a
                        // number throws NumberFormatException out of the handler.
                        String[] kv = part.split(":");
                        if (kv.length == 2) {
                            int val = Integer.parseInt(kv[0]);
                            int count = Integer.parseInt(kv[1]);
                            // Only what dispenses bills is charged: a known bill value and a count above zero.
                            if (count <= 0 || ModItems.getItemForValue(val) == null) continue;
                            selections.add(new int[]{val, count});
                            totalRequested += (long) val * count;
                        }
                    }
                }
                // With no valid pair the total stays 0 and nothing is charged.
                if (totalRequested <= 0) {
                    result = "No bills selected.";
                } else {
                    // Check account is not frozen
                    if (acc.frozen) {
                        result = "Account is frozen.";
                    }
                    // Check bank has enough operating funds
                    else if (!networkId.isEmpty() && PayrollManager.getBankFunds(networkId) < totalRequested) {
                        result = "Bank has insufficient operating funds for this withdrawal.";
                    }
                    // Check player has enough balance
                    else if (acc.balance < totalRequested) {
                        result = "Insufficient funds.";
                    }
                    else {
                        // All checks passed — execute the withdrawal
                        acc.balance -= totalRequested;
                        // The balance is debited directly, with one WITHDRAW entry for the total,
                        // and then stacks of the exact bills selected are built.
                        acc.history.add(new TransactionEntry("WITHDRAW", totalRequested, source, "Withdrawal via " + source));
                        if (!networkId.isEmpty()) {
                            PayrollManager.withdrawFromBank(networkId, totalRequested);
                        }
                        // Dispense the exact bills selected
                        for (int[] sel : selections) {
                            class_1792 billItem = ModItems.getItemForValue(sel[0]);
                            if (billItem != null) {
                                class_1799 bills = new class_1799(billItem, sel[1]);
                                if (!player.method_7270(bills)) player.method_7328(bills, false);
                            }
                        }
                        result = "Withdrew " + formatMoney(totalRequested) + ". Cash dispensed.\nBalance: " + acc.getFormattedBalance();
                    }
                }
            }
            case "TRANSFER" -> {
                Optional<BankAccount> targetOpt = BankAccountManager.getByAccountId(targetId);
                if (targetOpt.isEmpty() && targetId.contains("@")) targetOpt = BankingEmail.resolve(targetId, player.method_5682());
                if (targetOpt.isEmpty()) { result = "Account not found: " + targetId + "\nTry: PlayerName@BANK.mc"; }
                else {
                    BankAccount target = targetOpt.get();
                    // Transfers between different networks go through ExchangeManager, which
                    // returns an error string or null. The fee in the reply is recomputed from the
                    // same amount with calculateFee.
                    if (ExchangeManager.isDifferentNetwork(acc, target)) {
                        String err = ExchangeManager.crossNetworkTransfer(acc, target, amount);
                        if (err != null) { result = err; }
                        else {
                            long fee = ExchangeManager.calculateFee(amount);
                            result = "Transferred " + formatMoney(amount) + " to " + targetId + " (fee: " + formatMoney(fee) + "). Balance: " + acc.getFormattedBalance();
                            BankWebServer.logActivity(acc.accountId + " transferred " + formatMoney(amount) + " to " + targetId);
                        }
                    } else {
                        // Same-network transfers use acc.transfer, and a false result is explained
                        // as a frozen account or short funds.
                        boolean ok = acc.transfer(target, amount, source);
                        result = ok ? "Transferred " + formatMoney(amount) + " to " + targetId + ". Balance: " + acc.getFormattedBalance() : (acc.frozen ? "Account is frozen." : "Insufficient funds.");
                        if (ok) BankWebServer.logActivity(acc.accountId + " transferred " + formatMoney(amount) + " to " + targetId);
                    }
                }
            }
            case "SAVINGS_DEPOSIT" -> {
                // Savings moves shift money between the balance and the savings of the same
                // account, leave the bank's operating funds alone, and refuse zero or negative
                // amounts.
                if (acc.frozen) { result = "Account is frozen."; }
                else if (amount <= 0 || acc.balance < amount) { result = "Insufficient funds in checking."; }
                else { acc.balance -= amount; acc.savings += amount; acc.history.add(new TransactionEntry("SAVINGS_DEPOSIT", amount, source)); result = "Moved " + formatMoney(amount) + " to savings. Savings: " + acc.getFormattedSavings(); }
            }
            case "SAVINGS_WITHDRAW" -> {
                if (acc.frozen) { result = "Account is frozen."; }
                else if (amount <= 0 || acc.savings < amount) { result = "Insufficient funds in savings."; }
                else { acc.savings -= amount; acc.balance += amount; acc.history.add(new TransactionEntry("SAVINGS_WITHDRAW", amount, source)); result = "Moved " + formatMoney(amount) + " from savings. Checking: " + acc.getFormattedBalance(); }
            }
            // SET_PIN stores targetId as the PIN. An empty one removes the PIN, after which the
            // PIN check accepts any entry.
            case "SET_PIN" -> { acc.pin = targetId; result = targetId.isEmpty() ? "Your PIN has been removed." : "Your PIN has been updated successfully."; }
            case "CLOSE_ACCOUNT" -> {
                if (acc.frozen) { result = "Account is frozen."; break; }
                // The cheque is for balance plus savings. Example: 1,200 and 300 cents give a
                // $15.00 cheque; with a total of zero or less no cheque is made and the account is
                // still closed.
                long totalBalance = acc.balance + acc.savings;
                if (totalBalance > 0) {
                    class_1799 cheque = new class_1799(ModItems.CHEQUE);
                    class_2487 nbt = cheque.method_7948();
                    nbt.method_10582("Recipient", player.method_5477().getString());
                    nbt.method_10544("Amount", totalBalance);
                    // The Signer is the source string and there is no SignerAccountId, so
                    // depositing the cheque debits no account.
                    nbt.method_10582("Signer", source);
                    nbt.method_10556("Signed", true);
                    if (!player.method_7270(cheque)) player.method_7328(cheque, false);
                }
                // Only debit cards carrying this account's id are removed, and i-- makes the loop
                // check the same slot again.
                for (int i = 0; i < player.method_31548().method_5439(); i++) {
                    class_1799 s = player.method_31548().method_5438(i);
                    if (s.method_7909() instanceof DebitCardItem) {
                        class_2487 cardNbt = s.method_7969();
                        if (cardNbt != null && cardNbt.method_10558("AccountId").equals(acc.accountId)) { player.method_31548().method_5441(i); i--; }
                    }
                }
                // The account is removed from the collection getAllAccounts returns, and then the
                // accounts are saved.
                BankAccountManager.getAllAccounts().remove(acc);
                BankAccountManager.save();
                DiscordWebhook.onAccountClosed(player.method_5477().getString(), bankName.isEmpty() ? "Unknown" : bankName, acc.accountId, area != null ? area.networkId : "", area != null ? area.color : 0, area != null ? area.emoji : "");
                BankWebServer.logActivity(player.method_5477().getString() + " closed account at " + (bankName.isEmpty() ? "Unknown" : bankName));
                result = "Your account has been closed. Cheque issued for " + formatMoney(totalBalance) + ".";
            }
            case "VIEW_ACCOUNT" -> {
                // VIEW_ACCOUNT sends the overview packet; outside a bank it looks the account up
                // under the name "First National Bank".
                sendAccountOverview(player, bankName.isEmpty() ? "First National Bank" : bankName);
                // No text response; the overview packet carries the data
                result = "";
            }

            case "RECEIPT" -> {
                // RECEIPT builds a class_1802.field_8360 stack with title, author and a single
                // page whose text is a JSON component. The newlines are written as escaped \n
                // inside the JSON string.
                class_1799 book = new class_1799(class_1802.field_8360);
                class_2487 bookNbt = book.method_7948();
                bookNbt.method_10582("title", "ATM Receipt");
                bookNbt.method_10582("author", source);
                class_2499 pages = new class_2499();
                StringBuilder page = new StringBuilder();
                page.append("{\"text\":\"");
                page.append("=== ATM Receipt ===\\n\\n");
                page.append("Account: ").append(acc.accountId).append("\\n\\n");
                // Only the newest WITHDRAW, DEPOSIT or DEPOSIT_CASH entry is printed, found by
                // walking back from the end; with none, the page shows only the account and the
                // balance.
                for (int i = acc.history.size() - 1; i >= 0; i--) {
                    TransactionEntry e = acc.history.get(i);
                    if (e.type.equals("WITHDRAW") || e.type.equals("DEPOSIT") || e.type.equals("DEPOSIT_CASH")) {
                        if (e.type.equals("WITHDRAW")) page.append("Withdrawal: -").append(formatMoney(e.amountCents)).append("\\n");
                        else page.append("Deposit: +").append(formatMoney(e.amountCents)).append("\\n");
                        break;
                    }
                }
                page.append("\\nNew Balance: ").append(formatMoney(acc.balance));
                page.append("\"}");
                pages.add(class_2519.method_23256(page.toString()));
                bookNbt.method_10566("pages", pages);
                if (!player.method_7270(book)) player.method_7328(book, false);
                result = "Receipt printed.";
            }
            case "BALANCE" -> result = "Balance: " + acc.getFormattedBalance() + " | Savings: " + acc.getFormattedSavings();
            case "PAY_BOUNTY" -> {
                // PAY_BOUNTY needs a frozen account with a positive bounty and carried cash
                // covering the whole bounty. Paying clears the bounty and unfreezes the account.
                if (!acc.frozen || acc.bounty <= 0) { result = "Your account is not frozen or has no bounty."; }
                else {
                    long cashInInventory = ModItems.countCashInInventory(player);
                    if (cashInInventory < acc.bounty) {
                        result = "Insufficient cash. You need " + formatMoney(acc.bounty) + " in cash. You have " + formatMoney(cashInInventory) + ".";
                    } else {
                        // The bounty is paid in cash, separately from any fine taken from the
                        // balance when the fraud was detected.
                        ModItems.removeCashFromInventory(player, acc.bounty);
                        acc.history.add(new TransactionEntry("BOUNTY_PAID", acc.bounty, "Teller", "Bounty payment - account unfrozen"));
                        acc.bounty = 0; acc.frozen = false;
                        BankAccountManager.save();
                        player.method_7353(class_2561.method_43470("§aYour bounty has been paid. Account unfrozen."), false);
                        result = "Bounty paid. Your account has been restored.";
                    }
                }
            }
            // HISTORY shows the last five entries, oldest first, with the final newline trimmed.
            case "HISTORY" -> { StringBuilder sb = new StringBuilder("Recent transactions:\n"); int start = Math.max(0, acc.history.size()-5); for(int i=start;i<acc.history.size();i++){sb.append(acc.history.get(i)).append("\n");} result = sb.toString().trim(); }
            default -> result = "Unknown action.";
        }

        // The save runs after every action, refused ones included.
        BankAccountManager.save();
        if (!acc.history.isEmpty()) {
            // The hooks get the newest history entry, which comes from an earlier action when this
            // one added none.
            BankingAPI.getInstance().fireHooks(player.method_5667(), acc.history.get(acc.history.size()-1));
        }
        // Don't send action feedback if result is empty (e.g. VIEW_ACCOUNT)
        if (result.isEmpty()) return;
        // Send response to the teller screen
        class_2540 resp = PacketByteBufs.create();
        // TELLER_RESPONSE carries the message, balance and savings, and ATM_RESPONSE adds the held
        // amount and the longest remaining hold. Both go out whichever screen asked.
        resp.method_10814(result); resp.method_52974(acc.balance); resp.method_52974(acc.savings);
        ServerPlayNetworking.send(player, PacketIds.TELLER_RESPONSE, resp);
        // Also send response to the ATM screen
        class_2540 resp2 = PacketByteBufs.create();
        resp2.method_10814(result); resp2.method_52974(acc.balance); resp2.method_52974(acc.savings);
        resp2.method_52974(acc.getHeldAmount());
        // Send longest remaining hold time for ATM countdown
        long gameTime = player.method_51469().method_8510();
        long holdTicks = 0;
        // Example: pending releases 300 and 900 after now give holdTicks 900; with nothing pending
        // it stays 0.
        for (BankAccount.PendingDeposit pd : acc.pendingDeposits) {
            long rem = pd.releaseTimestamp - gameTime;
            if (rem > holdTicks) holdTicks = rem;
        }
        resp2.method_52974(holdTicks);
        ServerPlayNetworking.send(player, PacketIds.ATM_RESPONSE, resp2);
    }

    /**
     * Sends the dashboard, as a JSON array, the bank areas the player may see, with the player's
     * flags and role at each.
     */
    public static void syncDashboardToPlayer(class_3222 player) {
        JsonArray arr = new JsonArray();
        for (BankArea area : BankAreaManager.areas) {
            // Check if player has access: owner, OP, or in staff list
            if (!player.method_5667().equals(area.ownerUuid) && !player.method_5687(2) && !area.staff.containsKey(player.method_5667())) {
                // Also check if they're staff at a branch of this bank
                if (area.isBranch) continue; // skip branches, handled via parent
                // Visible are areas the player owns, or any area for a method_5687(2) player, or
                // areas where the player is direct staff. Other branches are skipped, and another
                // main area is kept when the player is staff at one of its branches.
                boolean isBranchStaff = BankAreaManager.areas.stream().anyMatch(b -> b.isBranch && b.networkId.equals(area.networkId) && b.staff.containsKey(player.method_5667()));
                if (!isBranchStaff) continue;
            }
            // isOwner holds for the area owner and method_5687(2) players. canBranch also holds
            // for direct staff whose role's canCreateBranch is true.
            boolean isOwner = player.method_5667().equals(area.ownerUuid) || player.method_5687(2);
            boolean canBranch = isOwner || (area.staff.containsKey(player.method_5667()) && area.staff.get(player.method_5667()).canCreateBranch());
            JsonObject obj = new JsonObject();
            obj.addProperty("id", area.id.toString());
            obj.addProperty("name", area.name);
            obj.addProperty("color", area.color);
            obj.addProperty("emoji", area.emoji != null ? area.emoji : "");
            obj.addProperty("network", area.networkId);
            obj.addProperty("isOwner", isOwner);
            obj.addProperty("canBranch", canBranch);
            // Get player's role at this bank
            BankRole role = getPlayerRole(area, player);
            // A player with no role at the area is reported as TELLER in the JSON.
            obj.addProperty("role", role != null ? role.name() : "TELLER");
            obj.addProperty("atmFee", area.atmFee);
            obj.addProperty("monthlyFee", area.monthlyFee);
            obj.addProperty("isBranch", area.isBranch);
            obj.addProperty("branchNumber", area.branchNumber);
            // Corner keys are added only for areas with corners, so the client receives them as
            // optional fields.
            if (area.hasCorners()) { obj.addProperty("x1", area.corner1.method_10263()); obj.addProperty("z1", area.corner1.method_10260()); obj.addProperty("x2", area.corner2.method_10263()); obj.addProperty("z2", area.corner2.method_10260()); }
            arr.add(obj);
        }
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(arr.toString());
        ServerPlayNetworking.send(player, PacketIds.DASHBOARD_SYNC, buf);
    }

    /**
     * Formats cents as dollars with two decimals: 12345 gives $123.45, and 5 gives $0.05.
     */
    private static String formatMoney(long cents) { return String.format("$%.2f", cents / 100.0); }

    /**
     * Layout: the count, then x, y, z and name for each ATM in list order; a null name is written
     * as empty.
     */
    private static void sendAtmListResponse(class_3222 player, List<class_2338> atms, String[] names) {
        class_2540 resp = PacketByteBufs.create();
        resp.method_53002(atms.size());
        for (int i = 0; i < atms.size(); i++) {
            class_2338 pos = atms.get(i);
            resp.method_53002(pos.method_10263());
            resp.method_53002(pos.method_10264());
            resp.method_53002(pos.method_10260());
            resp.method_10814(names[i] != null ? names[i] : "");
        }
        ServerPlayNetworking.send(player, PacketIds.BANK_ATM_LIST_RESPONSE, resp);
    }

    /**
     * The held amount and hold time are written as zeros to keep the ATM_RESPONSE layout that
     * handleBankAction sends.
     */
    private static void sendAtmResponse(class_3222 player, String message, long balance, long savings) {
        class_2540 resp = PacketByteBufs.create();
        resp.method_10814(message); resp.method_52974(balance); resp.method_52974(savings); resp.method_52974(0); resp.method_52974(0);
        ServerPlayNetworking.send(player, PacketIds.ATM_RESPONSE, resp);
    }

    /**
     * The dashboard form of the client list replies on DASHBOARD_CLIENTS_RESPONSE.
     */
    private static void sendClientsResponse(MinecraftServer server, class_3222 player, String networkId) {
        sendClientsResponse(server, player, networkId, PacketIds.DASHBOARD_CLIENTS_RESPONSE);
    }

    /** The account of the named player at this bank, or null when the name or the account is unknown. */
    private static BankAccount findClientAccount(MinecraftServer server, BankArea area, String name) {
        // The name is resolved to a GameProfile through method_14515, so the player need not be
        // online. The first account from getAllForPlayer carrying the bank's prefix is returned.
        Optional<GameProfile> profile = server.method_3793().method_14515(name);
        if (profile.isEmpty()) return null;
        String prefix = BankAccount.abbreviate(area.name) + "-";
        for (BankAccount acc : BankAccountManager.getAllForPlayer(profile.get().getId()))
            if (acc.accountId.startsWith(prefix)) return acc;
        return null;
    }

    /**
     * Lists every account whose id starts with the bank's prefix, taken from the abbreviation of
     * the area's name. For each client: name, account id, balance, savings, frozen, has-loan flag,
     * loan remaining, portfolio value, fraud strikes and bounty, in that order.
     */
    private static void sendClientsResponse(MinecraftServer server, class_3222 player, String networkId, class_2960 channel) {
        BankArea area = BankAreaManager.getAreaByNetworkId(networkId);
        if (area == null) return;
        String prefix = BankAccount.abbreviate(area.name) + "-";
        class_2540 resp = PacketByteBufs.create();
        // Collect all matching accounts
        List<BankAccount> clients = new ArrayList<>();
        for (BankAccount acc : BankAccountManager.getAllAccounts()) {
            if (acc.accountId.startsWith(prefix)) clients.add(acc);
        }
        resp.method_53002(clients.size());
        for (BankAccount acc : clients) {
            // Try to get player name
            String name = "Unknown";
            // The name comes from the online player, else from the GameProfile found by UUID, else
            // it stays "Unknown".
            class_3222 p = server.method_3760().method_14602(acc.playerUuid);
            if (p != null) name = p.method_5477().getString();
            else {
                Optional<GameProfile> profile = server.method_3793().method_14512(acc.playerUuid);
                if (profile.isPresent()) name = profile.get().getName();
            }
            resp.method_10814(name);
            resp.method_10814(acc.accountId);
            resp.method_52974(acc.balance);
            resp.method_52974(acc.savings);
            resp.method_52964(acc.frozen);
            // Check for active loan
            LoanManager.Loan loan = LoanManager.getLoan(acc.playerUuid);
            // Loans are looked up by player UUID, so each of a player's accounts shows the same
            // loan.
            resp.method_52964(loan != null);
            resp.method_52974(loan != null ? loan.remainingCents : 0L);
            // Stock portfolio value
            resp.method_52974(StockMarket.getPortfolioValue(acc.playerUuid));
            // Fraud strikes and bounty
            resp.method_53002(acc.fraudStrikes);
            resp.method_52974(acc.bounty);
        }
        ServerPlayNetworking.send(player, channel, resp);
    }

    /**
     * Overview layout: business name, id and balance; then each card as name, limit, spent,
     * deactivated flag and PIN (empty when null); then the last ten history entries.
     */
    private static void sendBusinessOverview(class_3222 player, BusinessAccountManager.BusinessAccount biz) {
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(biz.businessName); buf.method_10814(biz.accountId); buf.method_52974(biz.balance);
        buf.method_53002(biz.employeeCards.size());
        for (Map.Entry<UUID, BusinessAccountManager.EmployeeCard> entry : biz.employeeCards.entrySet()) {
            BusinessAccountManager.EmployeeCard card = entry.getValue();
            buf.method_10814(card.employeeName); buf.method_52974(card.spendingLimit); buf.method_52974(card.spentThisCycle);
            buf.method_52964(card.deactivated);
            buf.method_10814(card.pin != null ? card.pin : "");
        }
        // Example: 14 entries start at 4 and send 10; 3 entries start at 0 and send 3.
        int start = Math.max(0, biz.history.size() - 10);
        buf.method_53002(biz.history.size() - start);
        for (int i = start; i < biz.history.size(); i++) {
            TransactionEntry e = biz.history.get(i);
            buf.method_10814(e.type); buf.method_52974(e.amountCents); buf.method_10814(e.description); buf.method_10814(e.getFormattedDate());
        }
        ServerPlayNetworking.send(player, PacketIds.OPEN_BUSINESS_OVERVIEW, buf);
    }

    // Helper to get a player's role at a bank
    public static BankRole getPlayerRole(BankArea area, class_3222 player) {
        // Order of checks: ownership, then method_5687(2), both giving OWNER; then the direct
        // staff role; then the first branch of the same network, in areas list order, where the
        // player is staff.
        if (area.ownerUuid != null && area.ownerUuid.equals(player.method_5667())) return BankRole.OWNER;
        if (player.method_5687(2)) return BankRole.OWNER;
        BankRole role = area.staff.get(player.method_5667());
        if (role != null) return role;
        // Check branches of this bank's network
        for (BankArea branch : BankAreaManager.areas) {
            if (branch.isBranch && branch.networkId.equals(area.networkId)) {
                BankRole br = branch.staff.get(player.method_5667());
                if (br != null) return br;
            }
        }
        // null means no role here, which the callers treat as having no rights.
        return null;
    }


    /**
     * Returns true as soon as any slot holds a debit or business card, whichever bank it belongs
     * to.
     */
    public static boolean playerHasCard(class_3222 player) {
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (s.method_7909() instanceof DebitCardItem || s.method_7909() instanceof BusinessCardItem) return true;
        }
        return false;
    }

    /**
     * Sends the account overview: bank name, account id, player name, card style, whether a debit
     * card was found, balance, savings, held amount, and the last ten history entries.
     */
    public static void sendAccountOverview(class_3222 player, String bankName) {
        BankAccount acc = BankAccountManager.getOrCreate(player.method_5667(), bankName);
        int cardStyle = 0;
        boolean cardActive = false;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (s.method_7909() instanceof DebitCardItem) {
                cardActive = true;
                // The style is the index of the first ModItems.DEBIT_CARDS entry that the card
                // matches through method_31574, and it stays 0 when none matches. Only the first
                // debit card in the inventory is examined, whatever bank issued it.
                for (int j = 0; j < ModItems.DEBIT_CARDS.length; j++) {
                    if (s.method_31574(ModItems.DEBIT_CARDS[j])) {
                        cardStyle = j;
                        break;
                    }
                }
                break;
            }
        }
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(bankName); buf.method_10814(acc.accountId); buf.method_10814(player.method_5477().getString());
        buf.method_53002(cardStyle); buf.method_52964(cardActive);
        buf.method_52974(acc.balance); buf.method_52974(acc.savings); buf.method_52974(acc.getHeldAmount());
        int start = Math.max(0, acc.history.size() - 10);
        buf.method_53002(acc.history.size() - start);
        for (int i = start; i < acc.history.size(); i++) {
            TransactionEntry e = acc.history.get(i);
            buf.method_10814(e.type); buf.method_52974(e.amountCents); buf.method_10814(e.description); buf.method_10814(e.getFormattedDate());
        }
        ServerPlayNetworking.send(player, PacketIds.OPEN_ACCOUNT_OVERVIEW, buf);
    }
}
