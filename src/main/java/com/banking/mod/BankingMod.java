/*
 * Mod entry point: creates and registers the blocks, their block entity types, the entity types
 * and their attributes, then loads the config and wires behaviour onto server events. A block-use
 * hook lets configured block IDs act as this mod's ATM or bank computer, and lets a configurator
 * item link such an ATM to a network. Connection hooks return inserted cards and clock players out
 * on disconnect, and adopt a debit card's account ID on join. A tick hook drives deposit release,
 * robbery countdowns and the economy managers at fixed intervals, and lifecycle hooks set the data
 * folder and start and stop the map integration and web server.
 */
package com.banking.mod;

import com.banking.mod.account.BankAccount;
import com.banking.mod.account.BankAccountManager;
import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankAreaManager;
import com.banking.mod.account.BusinessAccountManager;
import com.banking.mod.account.ClockInManager;
import com.banking.mod.block.AtmBlock;
import com.banking.mod.block.BankComputerBlock;
import com.banking.mod.block.BankEntranceDoorBlock;
import com.banking.mod.block.BankSignBlock;
import com.banking.mod.block.BankSignBlockEntities;
import com.banking.mod.block.BankVaultBlock;
import com.banking.mod.block.BankVaultBlockEntities;
import com.banking.mod.block.BankVaultBlockEntity;
import com.banking.mod.block.BankVaultDoorBlock;
import com.banking.mod.block.ShopBlock;
import com.banking.mod.command.BankCommand;
import com.banking.mod.economy.BankHealthManager;
import com.banking.mod.economy.LoanManager;
import com.banking.mod.economy.PayrollManager;
import com.banking.mod.economy.SavingsInterest;
import com.banking.mod.economy.StockMarket;
import com.banking.mod.economy.TaxManager;
import com.banking.mod.economy.TellerRobberyManager;
import com.banking.mod.entity.BankTellerEntity;
import com.banking.mod.item.AtmNetworkRegistry;
import com.banking.mod.item.DebitCardItem;
import com.banking.mod.item.ModItems;
import com.banking.mod.item.NetworkConfiguratorItem;
import com.banking.mod.network.ServerPacketHandler;
import com.banking.mod.network.ShopServerHandler;
import com.banking.mod.shop.ShopManager;
import com.banking.mod.shop.ShopkeeperEntity;
import com.banking.mod.web.BankWebServer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricEntityTypeBuilder;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_4048;
import net.minecraft.class_7923;

public class BankingMod implements ModInitializer
{
    /**
     * Namespace for every registry ID created below, such as mc-banking:atm.
     */
    public static final String MOD_ID = "mc-banking";

    // ── Blocks ────────────────────────────────────────────────────────────────

    public static final AtmBlock            ATM_BLOCK              = new AtmBlock();
    public static final ShopBlock           SHOP_BLOCK             = new ShopBlock();
    public static final BankComputerBlock   BANK_COMPUTER_BLOCK    = new BankComputerBlock();
    public static final BankVaultBlock.Small   VAULT_SMALL         = new BankVaultBlock.Small();
    public static final BankVaultBlock.Medium  VAULT_MEDIUM        = new BankVaultBlock.Medium();
    public static final BankVaultBlock.Large   VAULT_LARGE         = new BankVaultBlock.Large();
    public static final BankVaultDoorBlock     VAULT_DOOR          = new BankVaultDoorBlock();
    public static final BankEntranceDoorBlock  ENTRANCE_DOOR       = new BankEntranceDoorBlock();
    public static final BankSignBlock          BANK_SIGN           = new BankSignBlock();

    // ── Entities ──────────────────────────────────────────────────────────────

    public static final class_1299<BankTellerEntity> TELLER_ENTITY_TYPE;
    /**
     * Entity types are registered in static initializers, so they exist as soon as the class
     * loads, before onInitialize runs; both use the same class_1311 value and a 0.6 by 1.95 size.
     */
    static
    {
        TELLER_ENTITY_TYPE = class_2378.method_10230(class_7923.field_41177,
            new class_2960(MOD_ID, "bank_teller"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, BankTellerEntity::new)
                .dimensions(class_4048.method_18385(0.6f, 1.95f)).build());
    }

    public static final class_1299<ShopkeeperEntity> SHOPKEEPER_ENTITY_TYPE;
    static
    {
        SHOPKEEPER_ENTITY_TYPE = class_2378.method_10230(class_7923.field_41177,
            new class_2960(MOD_ID, "shopkeeper"),
            FabricEntityTypeBuilder.create(class_1311.field_17715, ShopkeeperEntity::new)
                .dimensions(class_4048.method_18385(0.6f, 1.95f)).build());
    }

    /**
     * Blocks are registered before the block entity types, whose builders take those block
     * instances.
     */
    @Override
    public void onInitialize()
    {
        // ── Register blocks ───────────────────────────────────────────────────
        class_2378.method_10230(class_7923.field_41175, new class_2960(MOD_ID, "atm"), ATM_BLOCK);
        class_2378.method_10230(class_7923.field_41175, new class_2960(MOD_ID, "shop"), SHOP_BLOCK);
        class_2378.method_10230(class_7923.field_41175, new class_2960(MOD_ID, "bank_computer"), BANK_COMPUTER_BLOCK);
        class_2378.method_10230(class_7923.field_41175, new class_2960(MOD_ID, "vault_small"), VAULT_SMALL);
        class_2378.method_10230(class_7923.field_41175, new class_2960(MOD_ID, "vault_medium"), VAULT_MEDIUM);
        class_2378.method_10230(class_7923.field_41175, new class_2960(MOD_ID, "vault_large"), VAULT_LARGE);
        class_2378.method_10230(class_7923.field_41175, new class_2960(MOD_ID, "vault_door"), VAULT_DOOR);
        class_2378.method_10230(class_7923.field_41175, new class_2960(MOD_ID, "bank_entrance_door"), ENTRANCE_DOOR);
        class_2378.method_10230(class_7923.field_41175, new class_2960(MOD_ID, "bank_sign"), BANK_SIGN);

        // ── Register block entity types ───────────────────────────────────────
        BankVaultBlockEntities.SMALL_VAULT = class_2378.method_10230(class_7923.field_41181,
            new class_2960(MOD_ID, "vault_small_be"),
            FabricBlockEntityTypeBuilder.<BankVaultBlockEntity>create(BankVaultBlockEntity.Small::new, VAULT_SMALL).build());

        BankVaultBlockEntities.MEDIUM_VAULT = class_2378.method_10230(class_7923.field_41181,
            new class_2960(MOD_ID, "vault_medium_be"),
            FabricBlockEntityTypeBuilder.<BankVaultBlockEntity>create(BankVaultBlockEntity.Medium::new, VAULT_MEDIUM).build());

        BankVaultBlockEntities.LARGE_VAULT = class_2378.method_10230(class_7923.field_41181,
            new class_2960(MOD_ID, "vault_large_be"),
            FabricBlockEntityTypeBuilder.<BankVaultBlockEntity>create(BankVaultBlockEntity.Large::new, VAULT_LARGE).build());

        BankSignBlockEntities.BANK_SIGN = class_2378.method_10230(class_7923.field_41181,
            new class_2960(MOD_ID, "bank_sign_be"),
            FabricBlockEntityTypeBuilder.create(BankSignBlock.BankSignBlockEntity::new, BANK_SIGN).build());

        // ── Entity attributes ─────────────────────────────────────────────────
        FabricDefaultAttributeRegistry.register(TELLER_ENTITY_TYPE, BankTellerEntity.createMobAttributes());
        FabricDefaultAttributeRegistry.register(SHOPKEEPER_ENTITY_TYPE, ShopkeeperEntity.createAttributes());

        // ── Config ────────────────────────────────────────────────────────────
        BankingConfig.load();

        // ── Decocraft ATM compat — intercept right-clicks on ATM block IDs ────
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) ->
        {
            // With both compat switches off, it returns the same value as the no-match case at the
            // end, so each click costs a single check.
            if (!BankingConfig.decocraftAtmCompat && !BankingConfig.decocraftComputerCompat) return class_1269.field_5811;
            // Nothing further happens when world.field_9236 is set.
            if (world.field_9236) return class_1269.field_5811;
            if (hand != class_1268.field_5808) return class_1269.field_5811; // main hand only

            class_2680 state = world.method_8320(hitResult.method_17777());
            // The block's registry ID string is matched by exact equality against the config
            // lists; the ATM list is checked first, so an ID listed in both opens the ATM.
            String blockId = class_7923.field_41175.method_10221(state.method_26204()).toString();

            // Intercept Decocraft ATM blocks
            if (BankingConfig.decocraftAtmCompat && BankingConfig.decocraftAtmBlockIds.contains(blockId))
            {
                // Network configurator link handling — intercept before opening the ATM screen
                if (player.method_5715())
                {
                    // The link path runs only when player.method_5715() is true and the item in
                    // the clicking hand is a NetworkConfiguratorItem; otherwise the click falls
                    // through to the ATM screen.
                    class_1799 held = player.method_5998(hand);
                    if (held.method_7909() instanceof NetworkConfiguratorItem)
                    {
                        class_2487 nbt = held.method_7969();
                        // With a LinkedNetwork tag naming a known area the ATM is linked; with an
                        // unknown ID or no tag a message is shown and the ATM screen is not
                        // opened.
                        if (nbt != null && nbt.method_10545("LinkedNetwork"))
                        {
                            String networkId = nbt.method_10558("LinkedNetwork");
                            BankArea area = BankAreaManager.getAreaByNetworkId(networkId);
                            if (area == null)
                            {
                                player.method_7353(class_2561.method_43470(
                                    "§cNetwork ID no longer valid: " + networkId), true);
                                return class_1269.field_5814;
                            }
                            // The link is stored under the clicked position together with the
                            // world's dimension ID string.
                            AtmNetworkRegistry.link(hitResult.method_17777(),
                                world.method_27983().method_29177().toString(), networkId);
                            player.method_7353(class_2561.method_43470(
                                "§aATM linked to: §b" + networkId + "§7 (" + area.name + ")"), true);
                            return class_1269.field_5812;
                        }
                        player.method_7353(class_2561.method_43470(
                            "§cNo network configured. Right-click air first to set a network ID."), true);
                        return class_1269.field_5814;
                    }
                }
                // Open MC-Banking ATM screen via the block's method
                return ATM_BLOCK.method_9534(state, world, hitResult.method_17777(), player, hand, hitResult);
            }

            // Intercept Decocraft bank computer blocks
            if (BankingConfig.decocraftComputerCompat && BankingConfig.decocraftComputerBlockIds.contains(blockId))
            {
                // Computer blocks skip any item check and go straight to the bank computer block's
                // method_9534 with the clicked state and position.
                return BANK_COMPUTER_BLOCK.method_9534(state, world, hitResult.method_17777(), player, hand, hitResult);
            }

            // IDs in neither enabled list are left alone.
            return class_1269.field_5811;
        });

        // ── World data paths (migrate old files from server root if present) ──
        ServerLifecycleEvents.SERVER_STARTING.register(BankingDataPath::init);

        // ── Items ─────────────────────────────────────────────────────────────
        ModItems.register();

        // ── Banking systems ───────────────────────────────────────────────────
        BankAccountManager.register();
        BankAreaManager.register();
        BusinessAccountManager.register();
        ShopManager.register();
        AtmNetworkRegistry.register();

        // ── Networking ────────────────────────────────────────────────────────
        ServerPacketHandler.register();
        ShopServerHandler.register();

        // ── Commands ──────────────────────────────────────────────────────────
        BankCommand.register();

        // ── Economy systems ───────────────────────────────────────────────────
        LoanManager.register();
        TaxManager.register();
        PayrollManager.register();
        StockMarket.register();
        BankHealthManager.register();

        // ── Server events ─────────────────────────────────────────────────────
        // Return any inserted card and clock the player out on disconnect
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
        {
            // The card is returned before the clock-out, both for the same player.
            AtmBlock.returnCard(handler.method_32311());
            ClockInManager.forceClockOut(handler.method_32311());
        });

        // On join, sync the account ID from the first debit card in the inventory
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
            server.execute(() ->
            {
                // server.execute queues the scan as a server task instead of running it inside the
                // join callback.
                class_3222 player = handler.method_32311();
                // Slots are scanned in index order and the loop stops at the first DebitCardItem,
                // because the break sits outside the AccountId check; a first card without that
                // tag ends the search and later cards are ignored.
                for (int i = 0; i < player.method_31548().method_5439(); i++)
                {
                    class_1799 s = player.method_31548().method_5438(i);
                    if (!(s.method_7909() instanceof DebitCardItem)) continue;
                    class_2487 nbt = s.method_7969();
                    if (nbt != null && nbt.method_10545("AccountId"))
                    {
                        String cardAccountId = nbt.method_10558("AccountId");
                        // getOrCreate makes an account keyed by player.method_5667() if none
                        // exists.
                        BankAccount acc = BankAccountManager.getOrCreate(player.method_5667());
                        // The card's ID is adopted only when it differs and no other account holds
                        // it. Example: account A1 holding card B2, with B2 unused elsewhere,
                        // becomes B2 and is saved; if another account has B2, A1 is left as is and
                        // nothing is saved.
                        if (!acc.accountId.equals(cardAccountId) && !isAccountIdHeldByOther(cardAccountId, acc))
                        {
                            acc.accountId = cardAccountId;
                            BankAccountManager.save();
                        }
                    }
                    break;
                }
            }));

        // Release pending deposits every 100 ticks + economy tick every 200 ticks
        ServerTickEvents.END_SERVER_TICK.register(server ->
        {
            // The interval checks use the server's method_3780() counter, while every manager
            // receives this gameTime from method_30002().method_8510() instead.
            long gameTime = server.method_30002().method_8510();
            // Every 100 ticks, only accounts with queued deposits are visited, each given the
            // current gameTime.
            if (server.method_3780() % 100 == 0)
            {
                for (BankAccount acc : BankAccountManager.getAllAccounts())
                    if (!acc.pendingDeposits.isEmpty()) acc.releasePendingDeposits(gameTime);
            }
            // The robbery countdown counts game ticks, so it runs every tick.
            TellerRobberyManager.tick(gameTime, server);
            // Every 200 ticks the economy managers run in this fixed order, all with the same
            // gameTime.
            if (server.method_3780() % 200 == 0)
            {
                LoanManager.tick(gameTime);
                SavingsInterest.tick(gameTime);
                TaxManager.tick(gameTime);
                PayrollManager.tick(gameTime);
                StockMarket.tick(gameTime, server);
                BankHealthManager.tick(gameTime);
                // Reset the business account cycle every 24000 game ticks
                long ticksPerCycle = 24000L;
                // The checks are 200 ticks apart, so while game time advances one per server tick
                // exactly one of them lands in [0, 200) of each 24000-tick cycle. Example:
                // gameTime 48150 gives 150 and resets; the next check at 48350 gives 350 and does
                // not.
                if (gameTime % ticksPerCycle < 200L) // fires within the first 200 ticks of each cycle
                    BusinessAccountManager.resetCycle();
            }
        });

        // ── Squaremap integration and web server ──────────────────────────────
        ServerLifecycleEvents.SERVER_STARTED.register(server ->
        {
            try
            {
                // Class.forName only probes whether the map API is on the classpath; if it is
                // missing, the exception is ignored, the integration is skipped, and the web
                // server still starts.
                Class.forName("xyz.jpenilla.squaremap.api.SquaremapProvider");
                BankingSquaremapIntegration.init(server);
            }
            catch (ClassNotFoundException ignored) {}
            BankWebServer.start(server);
        });

        // Counterpart of the start call in SERVER_STARTED.
        ServerLifecycleEvents.SERVER_STOPPING.register(server ->
            BankWebServer.stop());
    }

    /**
     * Linear scan over all accounts that compares by identity, so self never counts as a holder
     * even if it already has the ID; with no other accounts it returns false.
     */
    private static boolean isAccountIdHeldByOther(String accountId, BankAccount self)
    {
        for (BankAccount other : BankAccountManager.getAllAccounts())
            if (other != self && accountId.equals(other.accountId)) return true;
        return false;
    }
}
