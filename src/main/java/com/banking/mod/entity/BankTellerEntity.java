/*
 * Defines a teller mob that stays in place, cannot die and serves as the bank counter. Any damage
 * from a server player is turned into a robbery attempt and then discarded. Using it with the main
 * hand on the server looks up the bank zone at the teller's position and the player's account for
 * that branch. It then sends the teller, bank, biome and account fields to the client in one
 * packet that opens the teller screen.
 */
package com.banking.mod.entity;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankAreaManager;
import com.banking.mod.economy.TellerRobberyManager;
import com.banking.mod.network.PacketIds;
import com.banking.mod.network.ServerPacketHandler;

import java.util.Random;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1314;
import net.minecraft.class_1361;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3222;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

public class BankTellerEntity extends class_1314 {

    /**
     * A synced string slot registered for this class; its starting value is set in method_5693.
     */
    private static final class_2940<String> TELLER_NAME =
            class_2945.method_12791(BankTellerEntity.class, class_2943.field_13326);

    private static final String[] NAMES = {
        "Alex", "Jordan", "Morgan", "Taylor", "Casey", "Riley", "Drew", "Avery"
    };

    public BankTellerEntity(class_1299<? extends class_1314> type, class_1937 world) {
        super(type, world);
        // Give a random default name so they're never just "Bank Teller"
        String defaultName = NAMES[new Random().nextInt(NAMES.length)];
        this.method_5665(class_2561.method_43470("Bank Teller " + defaultName));
        this.method_5880(true);
        this.method_5971();
    }

    @Override
    protected void method_5693() {
        super.method_5693();
        this.field_6011.method_12784(TELLER_NAME, "Teller");
    }

    @Override
    protected void method_5959() {
        // super is not called, so this is the only goal the teller gets.
        this.field_6201.method_6277(1, new class_1361(this, class_1657.class, 8f));
    }

    @Override
    public boolean method_5810() { return false; }

    // ── Disable movement — teller stands perfectly still ──────────────────────
    @Override
    public void method_5697(class_1297 entity) {}

    @Override
    public void method_6091(class_243 movementInput) {
        // The movement input is ignored, and every travel call sets the velocity to the same fixed
        // vector instead.
        this.method_18799(class_243.field_1353);
    }

    @Override
    public boolean method_17326() { return true; }

    @Override
    public boolean method_5655() { return true; }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Player left-clicked → robbery
        if (!this.method_37908().field_9236 && source.method_5529() instanceof class_3222 player) {
            TellerRobberyManager.attemptRobbery(player, this.method_24515());
        }
        return false; // never actually die
    }

    @Override
    public boolean method_5931(class_1657 player) { return false; }

    public static class_5132.class_5133 createMobAttributes() {
        // Attribute values are set to 20.0 and 0.0.
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 20.0)
                .method_26868(class_5134.field_23719, 0.0);
    }

    // ── Interaction ───────────────────────────────────────────────────────────
    @Override
    public class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Only the server handles the interaction, and only for class_1268.field_5808, so one use
        // sends one packet rather than one per hand.
        if (this.method_37908().field_9236 || hand != class_1268.field_5808) return class_1269.method_29236(this.method_37908().field_9236);

        // The cast relies on server-side players always being class_3222.
        class_3222 sp = (class_3222) player;

        // ── Check bank area ───────────────────────────────────────────────────
        BankArea area = BankAreaManager.getAreaAt(this.method_24515());
        if (area == null) {
            String tellerName = this.method_5797() != null ? this.method_5797().getString() : "Bank Teller";
            sp.method_7353(class_2561.method_43470(
                "§e" + tellerName + ": §fI'm sorry, there is no registered bank branch here.\n§7Please visit a branch within a designated bank area."
            ), false);
            return class_1269.field_5812;
        }

        String bankName = area.name;

        // ── Teller display name ───────────────────────────────────────────────
        String tellerName = this.method_5797() != null
            ? this.method_5797().getString() : "Bank Teller";

        // The biome's key path is sent, with "plains" when the entry has no key.
        String biome = sp.method_51469().method_23753(this.method_24515())
            .method_40230().map(k -> k.method_29177().method_12832()).orElse("plains");

        // ── Find account for this specific bank branch ──────────────────────
        // Each bank (by abbreviated name prefix) gets its own account
        BankAccount acc = null;
        boolean hasAccount = false;
        // Accounts are matched to a branch by id prefix; for instance, if abbreviate returned
        // "CB", an account id "CB-0012" would match.
        String thisPrefix = BankAccount.abbreviate(bankName) + "-";
        // A linear scan over all accounts; the first account of this player with the prefix wins.
        for (BankAccount a : BankAccountManager.getAllAccounts()) {
            if (a.playerUuid.equals(sp.method_5667()) && a.accountId.startsWith(thisPrefix)) {
                acc = a; hasAccount = true; break;
            }
        }
        // With no match, a fresh account fills the packet, and hasAccount stays false so the
        // client can tell it apart.
        if (acc == null) acc = new BankAccount(sp.method_5667(), bankName);

        // The fields are written in a fixed order that the client must read back in the same
        // order.
        class_2540 buf = PacketByteBufs.create();
        buf.method_10814(tellerName);
        buf.method_10814(bankName);
        buf.method_10814(biome);
        buf.method_52974(acc.balance);
        buf.method_52974(acc.savings);
        buf.method_10814(acc.accountId);
        buf.method_52964(acc.frozen);
        buf.method_52964(ServerPacketHandler.playerHasCard(sp));
        buf.method_52964(hasAccount);
        buf.method_52974(acc.bounty);
        ServerPlayNetworking.send(sp, PacketIds.OPEN_TELLER_SCREEN, buf);
        return class_1269.field_5812;
    }
}
