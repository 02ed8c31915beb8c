/*
 * Keeps a vault block's shown balance in step with the total deposits of its linked network. On
 * the server, serverTick counts ticks and, on every eighth one, reloads the total from
 * BankAccountManager. It then sends the position, amount and color to players within 64 blocks.
 * The owner, network, color and amount are saved to NBT. Reading NBT also copies the color and
 * amount into the client fields. Interacting shows the network and the amount, read as cents, in
 * the action bar.
 */
package com.banking.mod.block;

import com.banking.mod.account.BankAccountManager;
import com.banking.mod.network.PacketIds;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3222;

public abstract class BankVaultBlockEntity extends class_2586 implements IBankDeviceEntity {
    private UUID ownerUUID;
    private String linkedNetwork = "";
    /**
     * Gold is the default color; readNbt falls back to the same value when no color is saved.
     */
    private int bankColor = 0xFFD700;
    private long storedAmount = 0;
    private int syncTimer = 0;

    /**
     * Display copies for the client side, set from NBT in readNbt.
     */
    public int clientColor = 0xFFD700;
    public long clientStored = 0;

    protected BankVaultBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    public abstract long getVisualCapacity();

    @Override
    public void onPlayerInteract(class_3222 player) {
        String net = linkedNetwork.isEmpty() ? "None" : linkedNetwork;
        // The amount is read as cents, so 123456 shows as "$1234.56".
        String fill = String.format("$%.2f", storedAmount / 100.0);
        // Passing true shows the message in the action bar rather than in chat.
        player.method_7353(class_2561.method_43470("§6[Vault] §fNetwork: §b" + net + " §f| Stored: §a" + fill), true);
    }

    @Override public void setOwnerUUID(UUID owner) { this.ownerUUID = owner; }
    @Override public UUID getOwnerUUID() { return ownerUUID; }
    /**
     * Null is stored as an empty string, so the isEmpty checks never meet null.
     */
    @Override public void setLinkedNetwork(String networkId) { this.linkedNetwork = networkId != null ? networkId : ""; }
    @Override public String getLinkedNetwork() { return linkedNetwork; }
    @Override public void setBankColor(int color) { this.bankColor = color; }
    @Override public int getBankColor() { return bankColor; }

    public long getStoredAmount() { return storedAmount; }
    /**
     * On the server, a linked vault loses this value at the next sync; an unlinked one is reset to
     * 0.
     */
    public void setStoredAmount(long amount) { this.storedAmount = amount; }

    public float getFillRatio() {
        // The guard stops a capacity of zero or less from being used as a divisor.
        if (getVisualCapacity() <= 0) return 0;
        // For example, a Medium vault holding 25,000,000 gives 0.25. Any amount above capacity is
        // capped at 1.
        return Math.min(1.0f, (float) storedAmount / getVisualCapacity());
    }

    public void serverTick() {
        // Ticking stops while the entity has no world or is on the client.
        if (field_11863 == null || field_11863.field_9236) return;
        syncTimer++;
        if (syncTimer >= 8) { // sync every 8 ticks
            syncTimer = 0;
            syncFromBank();
            sendFillUpdate();
        }
    }

    private void syncFromBank() {
        // With no linked network the vault shows 0.
        if (linkedNetwork.isEmpty()) { storedAmount = 0; return; }
        this.storedAmount = BankAccountManager.getTotalDepositsForNetwork(linkedNetwork);
    }

    private void sendFillUpdate() {
        if (field_11863 == null || field_11863.field_9236) return;
        class_2540 buf = PacketByteBufs.create();
        // Writes the position, then the amount, then the color; the receiver must read them in
        // this order.
        buf.method_10807(field_11867);
        buf.method_52974(storedAmount);
        buf.method_53002(bankColor);
        for (class_1657 player : field_11863.method_18456()) {
            if (player instanceof class_3222 sp
                    && sp.method_5649(field_11867.method_10263(), field_11867.method_10264(), field_11867.method_10260()) < 64 * 64) {
                ServerPlayNetworking.send(sp, PacketIds.VAULT_SYNC, buf);
            }
        }
    }

    // NBT — no inventory stored (amount mirrors the bank system)
    @Override
    public void method_11007(class_2487 nbt) {
        super.method_11007(nbt);
        // The owner is optional and is written only when set.
        if (ownerUUID != null) nbt.method_25927("Owner", ownerUUID);
        nbt.method_10582("Network", linkedNetwork);
        nbt.method_10569("Color", bankColor);
        nbt.method_10544("Stored", storedAmount);
    }

    @Override
    public void method_11014(class_2487 nbt) {
        super.method_11014(nbt);
        if (nbt.method_10545("Owner")) ownerUUID = nbt.method_25926("Owner");
        linkedNetwork = nbt.method_10558("Network");
        // An older save without a color gets the gold default.
        bankColor = nbt.method_10545("Color") ? nbt.method_10550("Color") : 0xFFD700;
        storedAmount = nbt.method_10537("Stored");
        // The client fields copy the loaded values so both sides begin with matching display data.
        clientColor = bankColor;
        clientStored = storedAmount;
    }

    /** Small vault — visual cap 1M */
    public static class Small extends BankVaultBlockEntity {
        public Small(class_2338 pos, class_2680 state) {
            super(BankVaultBlockEntities.SMALL_VAULT, pos, state);
        }
        /**
         * Matches the Small block's capacity.
         */
        @Override public long getVisualCapacity() { return 1_000_000L; }
    }

    /** Medium vault — visual cap 100M */
    public static class Medium extends BankVaultBlockEntity {
        public Medium(class_2338 pos, class_2680 state) {
            super(BankVaultBlockEntities.MEDIUM_VAULT, pos, state);
        }
        /**
         * Matches the Medium block's capacity.
         */
        @Override public long getVisualCapacity() { return 100_000_000L; }
    }

    /** Large vault — visual cap 100,000M */
    public static class Large extends BankVaultBlockEntity {
        public Large(class_2338 pos, class_2680 state) {
            super(BankVaultBlockEntities.LARGE_VAULT, pos, state);
        }
        /**
         * Matches the Large block's capacity.
         */
        @Override public long getVisualCapacity() { return 100_000_000_000L; }
    }
}
