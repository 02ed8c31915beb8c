/*
 * Registers every chat command of the banking layer through Fabric's command registration
 * callback. The gated /bank tree reads and changes player accounts, issues cheques, broadcasts to
 * the holders of a network's accounts, and sets the interest, tax and loan rates. /findatm and
 * /findbank find the nearest point and send x, y, z and a whole-block distance to the caller in
 * one packet type. /bankteller and /shopkeeper list or remove those entities, numbering them by
 * their position in a fresh scan of all worlds. Shared state lives in static managers, and only
 * some changing branches call a save method afterwards.
 */
package com.banking.mod.command;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankAreaManager;
import com.banking.mod.economy.LoanManager;
import com.banking.mod.economy.SavingsInterest;
import com.banking.mod.economy.TaxManager;
import com.banking.mod.entity.BankTellerEntity;
import com.banking.mod.item.AtmNetworkRegistry;
import com.banking.mod.item.ChequeItem;
import com.banking.mod.item.ModItems;
import com.banking.mod.network.PacketIds;
import com.banking.mod.shop.ShopkeeperEntity;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Has no instance state; all work happens in static methods, and the command lambdas reach the
 * account, area, tax and loan managers through their static members.
 */
public class BankCommand {

    /**
     * Only adds a listener to the callback event. The command trees are built inside that listener
     * when the event fires, not while this method runs.
     */
    public static void register() {
        // Every literal below is registered on the dispatcher passed to this listener. The /bank
        // tree's requires predicate covers all of its subcommands, while /findatm and /findbank
        // carry no requires call.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {

            // /bank balance <player>
            dispatcher.register(class_2170.method_9247("bank")
                .requires(src -> src.method_9259(2))
                .then(class_2170.method_9247("balance")
                    .then(class_2170.method_9244("player", StringArgumentType.word())
                        .executes(ctx -> {
                            // Every /bank subcommand repeats this lookup by name. A null result
                            // replies with "Player not found." and returns 0, which reports
                            // failure to Brigadier.
                            String name = StringArgumentType.getString(ctx, "player");
                            class_3222 target = ctx.getSource().method_9211().method_3760().method_14566(name);
                            if (target == null) { ctx.getSource().method_9213(class_2561.method_43470("Player not found.")); return 0; }
                            // getOrCreate means that viewing the balance of a player with no
                            // account creates one. This branch has no save call after it.
                            BankAccount acc = BankAccountManager.getOrCreate(target.method_5667());
                            ctx.getSource().method_9226(() -> class_2561.method_43470(target.method_5477().getString() + " | Balance: " + acc.getFormattedBalance() + " | Savings: " + acc.getFormattedSavings()), false);
                            return 1;
                        })))
                .then(class_2170.method_9247("set")
                    .then(class_2170.method_9244("player", StringArgumentType.word())
                        .then(class_2170.method_9244("amount", LongArgumentType.longArg(0))
                            .executes(ctx -> {
                                String name = StringArgumentType.getString(ctx, "player");
                                long amount = LongArgumentType.getLong(ctx, "amount");
                                class_3222 target = ctx.getSource().method_9211().method_3760().method_14566(name);
                                if (target == null) { ctx.getSource().method_9213(class_2561.method_43470("Player not found.")); return 0; }
                                // Uses the one-argument getOrCreate, while add and the other
                                // per-network paths pick the account through an area name.
                                BankAccount acc = BankAccountManager.getOrCreate(target.method_5667());
                                // Amounts are typed in whole dollars and stored in hundredths:
                                // "set Steve 25" writes 2500. The field is assigned directly, with
                                // no deposit call and no label, unlike the add branch.
                                acc.balance = amount * 100;
                                BankAccountManager.save();
                                ctx.getSource().method_9226(() -> class_2561.method_43470("Set " + name + "'s balance to $" + amount), true);
                                return 1;
                            }))))
                .then(class_2170.method_9247("add")
                    .then(class_2170.method_9244("player", StringArgumentType.word())
                        .then(class_2170.method_9244("amount", LongArgumentType.longArg(0))
                            .then(class_2170.method_9244("networkId", StringArgumentType.word())
                                .executes(ctx -> {
                                    String name = StringArgumentType.getString(ctx, "player");
                                    long amount = LongArgumentType.getLong(ctx, "amount");
                                    String networkId = StringArgumentType.getString(ctx, "networkId");
                                    class_3222 target = ctx.getSource().method_9211().method_3760().method_14566(name);
                                    if (target == null) { ctx.getSource().method_9213(class_2561.method_43470("Player not found.")); return 0; }
                                    // The network id is resolved before any account is touched. An
                                    // unknown id fails with 0 and nothing is created or saved.
                                    BankArea area = BankAreaManager.getAreaByNetworkId(networkId);
                                    if (area == null) { ctx.getSource().method_9213(class_2561.method_43470("Bank network not found: " + networkId)); return 0; }
                                    // The area's name, not the id typed, chooses which of the
                                    // player's accounts receives the money.
                                    BankAccount acc = BankAccountManager.getOrCreate(target.method_5667(), area.name);
                                    // Goes through deposit with the label "Admin", so 10 typed
                                    // becomes 1000 hundredths passed in.
                                    acc.deposit(amount * 100, "Admin");
                                    BankAccountManager.save();
                                    ctx.getSource().method_9226(() -> class_2561.method_43470("Added $" + amount + " to " + name + " (" + area.name + ")"), true);
                                    return 1;
                                })))))
                .then(class_2170.method_9247("freeze")
                    .then(class_2170.method_9244("player", StringArgumentType.word())
                        .executes(ctx -> {
                            String name = StringArgumentType.getString(ctx, "player");
                            class_3222 target = ctx.getSource().method_9211().method_3760().method_14566(name);
                            if (target == null) { ctx.getSource().method_9213(class_2561.method_43470("Player not found.")); return 0; }
                            BankAccount acc = BankAccountManager.getOrCreate(target.method_5667());
                            // A toggle, not a set: running the command twice leaves the account as
                            // it started, and the reply reads the new state.
                            acc.frozen = !acc.frozen;
                            BankAccountManager.save();
                            String status = acc.frozen ? "frozen" : "unfrozen";
                            ctx.getSource().method_9226(() -> class_2561.method_43470(name + "'s account is now " + status), true);
                            return 1;
                        })))
                .then(class_2170.method_9247("history")
                    .then(class_2170.method_9244("player", StringArgumentType.word())
                        .executes(ctx -> {
                            String name = StringArgumentType.getString(ctx, "player");
                            class_3222 target = ctx.getSource().method_9211().method_3760().method_14566(name);
                            if (target == null) { ctx.getSource().method_9213(class_2561.method_43470("Player not found.")); return 0; }
                            BankAccount acc = BankAccountManager.getOrCreate(target.method_5667());
                            ctx.getSource().method_9226(() -> class_2561.method_43470("=== " + name + " Transaction History ==="), false);
                            // Each entry goes out as its own feedback line, in the list's
                            // iteration order. An empty history shows only the header.
                            acc.history.forEach(e -> ctx.getSource().method_9226(() -> class_2561.method_43470(e.toString()), false));
                            return 1;
                        })))
                .then(class_2170.method_9247("give_card")
                    .then(class_2170.method_9244("player", StringArgumentType.word())
                        .executes(ctx -> {
                            String name = StringArgumentType.getString(ctx, "player");
                            class_3222 target = ctx.getSource().method_9211().method_3760().method_14566(name);
                            if (target == null) { ctx.getSource().method_9213(class_2561.method_43470("Player not found.")); return 0; }
                            // Hands over one new debit card stack per call. The call's return
                            // value is not checked here, unlike the cheque branch.
                            target.method_7270(new class_1799(ModItems.DEBIT_CARD));
                            ctx.getSource().method_9226(() -> class_2561.method_43470("Gave debit card to " + name), true);
                            return 1;
                        })))
                .then(class_2170.method_9247("deleteaccount")
                    .then(class_2170.method_9244("player", StringArgumentType.word())
                        .executes(ctx -> {
                            String name = StringArgumentType.getString(ctx, "player");
                            class_3222 target = ctx.getSource().method_9211().method_3760().method_14566(name);
                            if (target == null) { ctx.getSource().method_9213(class_2561.method_43470("Player not found.")); return 0; }
                            // Removes the account by UUID only. Per-network accounts are not named
                            // here, so what goes depends on delete itself.
                            BankAccountManager.delete(target.method_5667());
                            ctx.getSource().method_9226(() -> class_2561.method_43470("§aDeleted bank account for " + name + ". They will be prompted to open a new account."), true);
                            return 1;
                        })))
                .then(class_2170.method_9247("cheque")
                    .then(class_2170.method_9244("player", StringArgumentType.word())
                        .then(class_2170.method_9244("amount", LongArgumentType.longArg(1))
                            .then(class_2170.method_9244("networkId", StringArgumentType.word())
                                .executes(ctx -> {
                                    String name = StringArgumentType.getString(ctx, "player");
                                    long amount = LongArgumentType.getLong(ctx, "amount");
                                    String networkId = StringArgumentType.getString(ctx, "networkId");
                                    class_3222 target = ctx.getSource().method_9211().method_3760().method_14566(name);
                                    if (target == null) { ctx.getSource().method_9213(class_2561.method_43470("Player not found.")); return 0; }
                                    BankArea area = BankAreaManager.getAreaByNetworkId(networkId);
                                    if (area == null) { ctx.getSource().method_9213(class_2561.method_43470("Bank network not found: " + networkId)); return 0; }

                                    // The cheque is built from scratch and needs no sender
                                    // account, so no balance is checked or debited. The amount
                                    // argument's minimum of 1 keeps it positive.
                                    class_1799 cheque = new class_1799(ModItems.CHEQUE);
                                    class_2487 nbt = cheque.method_7948();
                                    nbt.method_10582(ChequeItem.NBT_RECIPIENT, name);
                                    // Stored in hundredths, as in set and add: a $40 cheque holds
                                    // 4000 under the amount key.
                                    nbt.method_10544(ChequeItem.NBT_AMOUNT, amount * 100);
                                    // The signer key holds the bank's display name, not a player,
                                    // and the signed flag is set at once, so the cheque is issued
                                    // already signed.
                                    nbt.method_10582(ChequeItem.NBT_SIGNER, area.name);
                                    nbt.method_10556(ChequeItem.NBT_SIGNED, true);
                                    // The second call runs only when the first reports false, so
                                    // the stack is not handed over twice.
                                    if (!target.method_7270(cheque)) target.method_7328(cheque, false);

                                    ctx.getSource().method_9226(() -> class_2561.method_43470("§aIssued cheque for $" + amount + " to " + name + " from " + area.name), true);
                                    return 1;
                                })))))
                .then(class_2170.method_9247("broadcast")
                    .then(class_2170.method_9244("networkId", StringArgumentType.word())
                        .suggests((ctx, builder) -> {
                            // Null when the source is not a player. Ownership then cannot match,
                            // and only the check with argument 2 can admit an area.
                            class_3222 player = ctx.getSource().method_44023();
                            for (BankArea area : BankAreaManager.areas) {
                                // Areas marked as branches are never suggested. Suggestions only
                                // help typing: execution below accepts any id that resolves,
                                // branch or not.
                                if (area.isBranch) continue;
                                boolean isOwner = player != null && area.ownerUuid != null && area.ownerUuid.equals(player.method_5667());
                                if (isOwner || ctx.getSource().method_9259(2)) {
                                    builder.suggest(area.networkId, class_2561.method_43470(area.name));
                                }
                            }
                            return builder.buildFuture();
                        })
                        .then(class_2170.method_9244("message", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                String networkId = StringArgumentType.getString(ctx, "networkId");
                                String message = StringArgumentType.getString(ctx, "message");
                                BankArea area = BankAreaManager.getAreaByNetworkId(networkId);
                                if (area == null) { ctx.getSource().method_9213(class_2561.method_43470("Bank network not found: " + networkId)); return 0; }
                                // Accounts are tied to a network only through their id prefix:
                                // whatever abbreviate returns for the area's name, plus a hyphen.
                                // An account counts when its accountId starts with that text.
                                String prefix = BankAccount.abbreviate(area.name) + "-";
                                String formatted = "§6[" + area.name + "] §f" + message;
                                int sent = 0;
                                for (BankAccount acc : BankAccountManager.getAllAccounts()) {
                                    if (!acc.accountId.startsWith(prefix)) continue;
                                    // Holders who are offline give null and are skipped. They
                                    // receive nothing later and are not counted in the total.
                                    class_3222 target = ctx.getSource().method_9211().method_3760().method_14602(acc.playerUuid);
                                    if (target != null) {
                                        target.method_7353(class_2561.method_43470(formatted), false);
                                        sent++;
                                    }
                                }
                                // Copied into a final local because the feedback lambda cannot
                                // capture the loop counter, which changes.
                                final int finalSent = sent;
                                ctx.getSource().method_9226(() -> class_2561.method_43470("§aBroadcast sent to " + finalSent + " online account holders."), true);
                                return 1;
                            }))))
                .then(class_2170.method_9247("rate")
                    .then(class_2170.method_9247("interest")
                        .then(class_2170.method_9244("percent", StringArgumentType.word())
                            .executes(ctx -> {
                                // The word argument also takes signs and dots, so "2.5" parses to
                                // 0.025 and "-1" to -0.01. Any text that parseDouble accepts is
                                // stored as given.
                                String pct = StringArgumentType.getString(ctx, "percent");
                                try {
                                    // The argument is a percentage, so "5" becomes 0.05 and "0.5"
                                    // becomes 0.005. A word that does not parse falls through to
                                    // the error reply.
                                    // Only the in-memory value changes here, with no save call,
                                    // unlike the tax rate below.
                                    SavingsInterest.dailyRate = Double.parseDouble(pct) / 100.0;
                                    ctx.getSource().method_9226(() -> class_2561.method_43470("§aSavings interest rate set to " + pct + "%"), true);
                                    return 1;
                                } catch (NumberFormatException e) {
                                    ctx.getSource().method_9213(class_2561.method_43470("Invalid number: " + pct));
                                    return 0;
                                }
                            })))
                    .then(class_2170.method_9247("tax")
                        .then(class_2170.method_9244("percent", StringArgumentType.word())
                            .executes(ctx -> {
                                String pct = StringArgumentType.getString(ctx, "percent");
                                try {
                                    // Same percent-to-fraction step as the interest rate: "12"
                                    // becomes 0.12. The save call right after is what keeps the
                                    // tax rate, unlike the other two rates.
                                    TaxManager.taxRate = Double.parseDouble(pct) / 100.0;
                                    TaxManager.save();
                                    ctx.getSource().method_9226(() -> class_2561.method_43470("§aTax rate set to " + pct + "%"), true);
                                    return 1;
                                } catch (NumberFormatException e) {
                                    ctx.getSource().method_9213(class_2561.method_43470("Invalid number: " + pct));
                                    return 0;
                                }
                            })))
                    .then(class_2170.method_9247("loan")
                        .then(class_2170.method_9244("percent", StringArgumentType.word())
                            .executes(ctx -> {
                                String pct = StringArgumentType.getString(ctx, "percent");
                                try {
                                    // "8" becomes 0.08. Like the savings rate, this changes only
                                    // the in-memory static value, with no save call.
                                    LoanManager.interestRate = Double.parseDouble(pct) / 100.0;
                                    ctx.getSource().method_9226(() -> class_2561.method_43470("§aLoan interest rate set to " + pct + "%"), true);
                                    return 1;
                                } catch (NumberFormatException e) {
                                    ctx.getSource().method_9213(class_2561.method_43470("Invalid number: " + pct));
                                    return 0;
                                }
                            })))));

            // /findatm - sends the nearest ATM position to the client
            dispatcher.register(class_2170.method_9247("findatm")
                .executes(ctx -> {
                    // Null for a source that is not a player. The command then ends with 0 and
                    // sends no message.
                    class_3222 player = ctx.getSource().method_44023();
                    if (player == null) return 0;
                    // The dimension's identifier as a string is the key that the registry lookup
                    // below takes with each position.
                    String dimension = player.method_51469().method_27983().method_29177().toString();
                    class_2338 playerPos = player.method_24515();

                    class_2338 nearest = null;
                    double nearestDist = Double.MAX_VALUE;

                    for (BankArea area : BankAreaManager.areas) {
                        // Every network of every area is scanned, so the nearest ATM may belong to
                        // any bank, but only ATMs linked in the player's dimension count.
                        for (class_2338 pos : AtmNetworkRegistry.getAtmsForNetwork(area.networkId)) {
                            if (AtmNetworkRegistry.getNetwork(pos, dimension) == null) continue;
                            // Compares squared distances, as the square root on the way out shows.
                            // Comparing squares picks the same nearest point without a root in
                            // each loop step. The strict less-than keeps the first of equal
                            // candidates.
                            double dist = playerPos.method_10262(pos);
                            if (dist < nearestDist) { nearestDist = dist; nearest = pos; }
                        }
                    }

                    // With no area, no ATM, or none in this dimension, only a chat message goes
                    // out and no packet is sent.
                    if (nearest == null) {
                        ctx.getSource().method_9226(() -> class_2561.method_43470("§cNo ATMs found."), false);
                        return 0;
                    }

                    // The packet carries four ints in this order, x, y, z, distance, and the
                    // reader must take them in the same order. Example: a squared distance of 150
                    // sends (int) sqrt(150) = 12.
                    class_2540 buf = PacketByteBufs.create();
                    buf.method_53002(nearest.method_10263());
                    buf.method_53002(nearest.method_10264());
                    buf.method_53002(nearest.method_10260());
                    buf.method_53002((int) Math.sqrt(nearestDist));
                    ServerPlayNetworking.send(
                        player, PacketIds.ATM_LOCATOR_RESPONSE, buf);
                    return 1;
                }));

            // /findbank - sends the nearest bank center to the client
            dispatcher.register(class_2170.method_9247("findbank")
                .executes(ctx -> {
                    // Same null guard as /findatm: non-player sources get 0 and no reply.
                    class_3222 player = ctx.getSource().method_44023();
                    if (player == null) return 0;
                    class_2338 playerPos = player.method_24515();

                    class_2338 nearest = null;
                    double nearestDist = Double.MAX_VALUE;

                    for (BankArea area : BankAreaManager.areas) {
                        // Areas without corners have no center and are left out. No dimension is
                        // compared here, unlike /findatm, so a bank center in another dimension
                        // can win.
                        if (!area.hasCorners()) continue;
                        // The center is compared by squared distance like the ATM search. A center
                        // at 3, 4 blocks flat from the player gives 25, which is sent as 5.
                        class_2338 center = area.getCenter();
                        double dist = playerPos.method_10262(center);
                        if (dist < nearestDist) { nearestDist = dist; nearest = center; }
                    }

                    if (nearest == null) {
                        ctx.getSource().method_9226(() -> class_2561.method_43470("§cNo banks found."), false);
                        return 0;
                    }

                    class_2540 buf = PacketByteBufs.create();
                    buf.method_53002(nearest.method_10263());
                    buf.method_53002(nearest.method_10264());
                    buf.method_53002(nearest.method_10260());
                    // Reuses the ATM locator packet id and the same four-int layout, so the client
                    // handles bank and ATM answers alike.
                    buf.method_53002((int) Math.sqrt(nearestDist));
                    ServerPlayNetworking.send(
                        player, PacketIds.ATM_LOCATOR_RESPONSE, buf);
                    return 1;
                }));

            // /bankteller list / removeall / remove <id>
            dispatcher.register(class_2170.method_9247("bankteller")
                .requires(src -> src.method_9259(2))
                .then(class_2170.method_9247("list")
                    .executes(BankCommand::listTellers))
                .then(class_2170.method_9247("removeall")
                    .executes(BankCommand::removeAllTellers))
                .then(class_2170.method_9247("remove")
                    .then(class_2170.method_9244("id", IntegerArgumentType.integer(1))
                        .executes(BankCommand::removeTellerById))));

            // /shopkeeper list / removeall / remove <id>
            dispatcher.register(class_2170.method_9247("shopkeeper")
                .requires(src -> src.method_9259(2))
                .then(class_2170.method_9247("list")
                    .executes(BankCommand::listShopkeepers))
                .then(class_2170.method_9247("removeall")
                    .executes(BankCommand::removeAllShopkeepers))
                .then(class_2170.method_9247("remove")
                    .then(class_2170.method_9244("id", IntegerArgumentType.integer(1))
                        .executes(BankCommand::removeShopkeeperById))));
        });
    }

    // ─── bankteller helpers ──────────────────────────────────────────────────

    private static int listTellers(CommandContext<class_2168> ctx) {
        // The list is rebuilt from a full world scan on each call. The numbers shown are positions
        // in this scan, not ids stored on the entities.
        List<BankTellerEntity> tellers = getAllTellers(ctx.getSource());
        if (tellers.isEmpty()) {
            ctx.getSource().method_9226(() -> class_2561.method_43470("No Bank Tellers found."), false);
            return 0;
        }
        ctx.getSource().method_9226(() -> class_2561.method_43470("§6--- Bank Tellers (" + tellers.size() + ") ---"), false);
        // Numbers start at 1 to match the remove argument, whose minimum is 1, so remove takes
        // index id - 1.
        for (int i = 0; i < tellers.size(); i++) {
            BankTellerEntity t = tellers.get(i);
            // Falls back to a fixed label when the entity has no custom name. The position is read
            // from the entity's block coordinates.
            String name = t.method_5797() != null ? t.method_5797().getString() : "Bank Teller";
            int idx = i + 1;
            ctx.getSource().method_9226(() -> class_2561.method_43470(
                "§e" + idx + ". §f" + name + " §7at (" +
                t.method_31477() + ", " + t.method_31478() + ", " + t.method_31479() + ")"
            ), false);
        }
        ctx.getSource().method_9226(() -> class_2561.method_43470("§7Use /bankteller remove <id> to remove one."), false);
        // Returns the number listed, so the command's result equals how many tellers exist; none
        // found returns 0.
        return tellers.size();
    }

    private static int removeAllTellers(CommandContext<class_2168> ctx) {
        List<BankTellerEntity> tellers = getAllTellers(ctx.getSource());
        if (tellers.isEmpty()) {
            ctx.getSource().method_9226(() -> class_2561.method_43470("No Bank Tellers to remove."), false);
            return 0;
        }
        int count = tellers.size();
        // Calls the same method on each teller that remove by id uses. The count is taken before
        // that, so the reply shows how many were found.
        tellers.forEach(class_1297::method_31472);
        ctx.getSource().method_9226(() -> class_2561.method_43470("§aRemoved " + count + " Bank Teller(s)."), true);
        return count;
    }

    private static int removeTellerById(CommandContext<class_2168> ctx) {
        int id = IntegerArgumentType.getInteger(ctx, "id");
        List<BankTellerEntity> tellers = getAllTellers(ctx.getSource());
        // The argument's minimum already rules out values below 1; the upper bound depends on how
        // many tellers the new scan finds. If tellers appear or vanish between list and remove,
        // the same number can point at a different teller.
        if (id < 1 || id > tellers.size()) {
            ctx.getSource().method_9213(class_2561.method_43470("Invalid ID. Use /bankteller list to see valid IDs."));
            return 0;
        }
        // Example: with three tellers found, id 3 takes index 2, the last one in scan order.
        BankTellerEntity t = tellers.get(id - 1);
        String name = t.method_5797() != null ? t.method_5797().getString() : "Bank Teller";
        // The name is read before this call, so the reply can still show it.
        t.method_31472();
        ctx.getSource().method_9226(() -> class_2561.method_43470("§aRemoved " + name + "."), true);
        return 1;
    }

    private static List<BankTellerEntity> getAllTellers(class_2168 source) {
        List<BankTellerEntity> list = new ArrayList<>();
        // Scans each world the server yields and each entity in it, keeping only instances of the
        // teller type. The cost grows with the total number of entities, not of tellers.
        for (class_3218 world : source.method_9211().method_3738()) {
            world.method_27909().forEach(e -> {
                if (e instanceof BankTellerEntity t) list.add(t);
            });
        }
        return list;
    }

    // ─── shopkeeper helpers ──────────────────────────────────────────────────

    private static int listShopkeepers(CommandContext<class_2168> ctx) {
        // Same pattern as listTellers, but for shopkeepers: a fresh scan, 1-based numbering and
        // the count as the result.
        List<ShopkeeperEntity> keepers = getAllShopkeepers(ctx.getSource());
        if (keepers.isEmpty()) {
            ctx.getSource().method_9226(() -> class_2561.method_43470("No Shopkeepers found."), false);
            return 0;
        }
        ctx.getSource().method_9226(() -> class_2561.method_43470("§6--- Shopkeepers (" + keepers.size() + ") ---"), false);
        for (int i = 0; i < keepers.size(); i++) {
            ShopkeeperEntity k = keepers.get(i);
            // Falls back to a fixed label when no custom name is set, as for tellers.
            String name = k.method_5797() != null ? k.method_5797().getString() : "Shopkeeper";
            int idx = i + 1;
            ctx.getSource().method_9226(() -> class_2561.method_43470(
                "§e" + idx + ". §f" + name + " §7at (" +
                k.method_31477() + ", " + k.method_31478() + ", " + k.method_31479() + ")"
            ), false);
        }
        ctx.getSource().method_9226(() -> class_2561.method_43470("§7Use /shopkeeper remove <id> to remove one."), false);
        // Zero shopkeepers returns 0 in the branch above; otherwise the number listed.
        return keepers.size();
    }

    private static int removeAllShopkeepers(CommandContext<class_2168> ctx) {
        List<ShopkeeperEntity> keepers = getAllShopkeepers(ctx.getSource());
        if (keepers.isEmpty()) {
            ctx.getSource().method_9226(() -> class_2561.method_43470("No Shopkeepers to remove."), false);
            return 0;
        }
        int count = keepers.size();
        // Applies to every shopkeeper in the scan, across all worlds, and not just those near the
        // source.
        keepers.forEach(class_1297::method_31472);
        ctx.getSource().method_9226(() -> class_2561.method_43470("§aRemoved " + count + " Shopkeeper(s)."), true);
        return count;
    }

    private static int removeShopkeeperById(CommandContext<class_2168> ctx) {
        int id = IntegerArgumentType.getInteger(ctx, "id");
        List<ShopkeeperEntity> keepers = getAllShopkeepers(ctx.getSource());
        // Numbers come from the current scan, so they are only meaningful while the set and order
        // of shopkeepers stay the same as when they were listed.
        if (id < 1 || id > keepers.size()) {
            ctx.getSource().method_9213(class_2561.method_43470("Invalid ID. Use /shopkeeper list to see valid IDs."));
            return 0;
        }
        // Example: id 1 takes index 0, the first shopkeeper in scan order.
        ShopkeeperEntity k = keepers.get(id - 1);
        String name = k.method_5797() != null ? k.method_5797().getString() : "Shopkeeper";
        // Runs after the name is read, so the reply can still name the shopkeeper.
        k.method_31472();
        ctx.getSource().method_9226(() -> class_2561.method_43470("§aRemoved " + name + "."), true);
        return 1;
    }

    private static List<ShopkeeperEntity> getAllShopkeepers(class_2168 source) {
        List<ShopkeeperEntity> list = new ArrayList<>();
        // Walks the same worlds and entity iterables as the teller scan and keeps instances of the
        // shopkeeper type. Scan order is what gives the list and remove numbers their meaning.
        for (class_3218 world : source.method_9211().method_3738()) {
            world.method_27909().forEach(e -> {
                if (e instanceof ShopkeeperEntity k) list.add(k);
            });
        }
        return list;
    }
}
