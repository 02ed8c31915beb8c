/*
 * Defines a wall-mounted sign block. When the sign is placed on the server, its block entity gets
 * a name and street address from the bank area at that spot. Outside any area it gets a generic
 * name and a partly random house number instead. A scheduled tick every 100 ticks rechecks the
 * time of day and marks the sign open from tick 2000 up to 10000 of each day. The switch from
 * closed to open starts a four-note chime, whose later notes reuse the same scheduled tick four
 * ticks apart. Each status check marks the entity dirty and asks for a client update carrying its
 * full saved data.
 */
package com.banking.mod.block;

import com.banking.mod.account.BankArea;
import com.banking.mod.account.BankAreaManager;
import com.mojang.serialization.MapCodec;

import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2487;
import net.minecraft.class_2498;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3620;
import net.minecraft.class_3726;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * Wall-mounted bank sign showing the bank name, a street address and whether the bank is open.
 */
public class BankSignBlock extends class_2237 {
    /**
     * The codec factory ignores the settings it is given and builds a sign with the fixed settings
     * from the constructor.
     */
    public static final MapCodec<BankSignBlock> CODEC = method_54094(p -> new BankSignBlock());

    // Wall-mount shapes, one per facing
    private static final class_265 SHAPE_NORTH = class_2248.method_9541(1, 2, 14, 15, 14, 16);
    /**
     * Coordinates are in sixteenths of a block. Each shape is a panel 14 wide, 12 tall and 2
     * thick, pressed against the side opposite the facing. For example, a south-facing sign spans
     * z 0 to 2 because its mount block lies to the north.
     */
    private static final class_265 SHAPE_SOUTH = class_2248.method_9541(1, 2, 0, 15, 14, 2);
    private static final class_265 SHAPE_WEST  = class_2248.method_9541(14, 2, 1, 16, 14, 15);
    private static final class_265 SHAPE_EAST  = class_2248.method_9541(0, 2, 1, 2, 14, 15);

    public BankSignBlock() {
        // Non-opaque because the thin panel does not fill its cell, so neighbouring faces must not
        // be culled behind it.
        super(class_4970.class_2251.method_9637().method_31710(class_3620.field_15996).method_9632(1.0f)
            .method_9626(class_2498.field_11547).method_22488());
        // North is only the default until placement picks a facing.
        method_9590(method_9564().method_11657(class_2741.field_12481, class_2350.field_11043));
    }

    @Override protected MapCodec<? extends class_2237> method_53969() { return CODEC; }

    /**
     * Registers the facing property; every state lookup of it in this class depends on this.
     */
    @Override protected void method_9515(class_2689.class_2690<class_2248, class_2680> b) { b.method_11667(class_2741.field_12481); }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // On a wall click the clicked face points away from that wall, so using it as the facing
        // puts the sign's back against the clicked block.
        class_2350 side = ctx.method_8038();
        // Placing on a floor or ceiling has no wall to face, so the sign faces the player (the
        // opposite of the placement context's horizontal direction) instead of the clicked side.
        if (side == class_2350.field_11036 || side == class_2350.field_11033) {
            return method_9564().method_11657(class_2741.field_12481, ctx.method_8042().method_10153());
        }
        return method_9564().method_11657(class_2741.field_12481, side);
    }

    @Override
    public boolean method_9558(class_2680 state, class_4538 world, class_2338 pos) {
        class_2350 facing = state.method_11654(class_2741.field_12481);
        // The mount is the neighbour behind the sign. Placement is valid only when that block
        // shows a full solid face toward the sign. For example, an east-facing sign at (10,64,5)
        // needs a full east face on the block at (9,64,5). The check also applies after a floor
        // placement, where the block behind was never clicked.
        class_2338 mount = pos.method_10093(facing.method_10153());
        return world.method_8320(mount).method_26206(world, mount, facing);
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 ctx) {
        return switch (state.method_11654(class_2741.field_12481)) {
            case field_11035 -> SHAPE_SOUTH;
            case field_11039 -> SHAPE_WEST;
            case field_11034 -> SHAPE_EAST;
            // North and any other value fall through to the north shape.
            default          -> SHAPE_NORTH;
        };
    }

    /**
     * Draws the block model; the base block-with-entity class would otherwise render nothing.
     */
    @Override public class_2464 method_9604(class_2680 state) { return class_2464.field_11458; }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // The new entity starts with empty text; it gets its text from initFromArea once the block
        // is added on the server.
        return new BankSignBlockEntity(pos, state);
    }

    @Override
    public void method_9615(class_2680 state, class_1937 world, class_2338 pos, class_2680 oldState, boolean notify) {
        super.method_9615(state, world, pos, oldState, notify);
        // Only the server fills the entity. initFromArea also queues the first status tick, which
        // starts the 100-tick polling loop.
        if (!world.field_9236 && world.method_8321(pos) instanceof BankSignBlockEntity be) {
            be.initFromArea(world, pos);
        }
    }

    /** Handle periodic jingle steps and open/close status checks */
    @Override
    public void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
        if (world.method_8321(pos) instanceof BankSignBlockEntity be) {
            // A step from 1 to 3 means a chime is playing. The opening note sets the step to 1,
            // and the following ticks play the pitches 1.2, 1.4 and 1.6 while moving the step to
            // 2, 3 and 4. At 4 the step resets to 0 and normal polling resumes after 100 ticks.
            if (be.jingleStep > 0 && be.jingleStep < 4) {
                be.playJingleNote(world, be.jingleStep);
                be.jingleStep++;
                if (be.jingleStep < 4) {
                    world.method_39279(pos, this, 4); // next step in 4 ticks
                } else {
                    be.jingleStep = 0;
                    world.method_39279(pos, this, 100);
                }
                // Returning here skips the status check and the reschedule below, so only one
                // follow-up tick is queued while the chime plays.
                return;
            }
            be.updateStatus(world);
        }
        // Also reached when no sign entity is present, so polling goes on either way.
        world.method_39279(pos, this, 100); // every 5 seconds
    }

    public static class BankSignBlockEntity extends class_2586 {
        /**
         * The server fills these in initFromArea; clients get them through the NBT sent in update
         * packets.
         */
        private String bankName = "";
        private String address = "";
        private int addressNumber = 0;
        private boolean open = false;
        /**
         * Package-private so the block's scheduled tick can drive it. 0 means idle. It is not
         * saved, so a chime cut off by unloading does not resume.
         */
        int jingleStep = 0;

        public BankSignBlockEntity(class_2338 pos, class_2680 state) {
            super(BankSignBlockEntities.BANK_SIGN, pos, state);
        }

        public void initFromArea(class_1937 world, class_2338 pos) {
            BankArea area = BankAreaManager.getAreaAt(pos);
            if (area != null) {
                bankName = area.name;
                int areaHash = area.id.hashCode();
                // Gives numbers from 100 to 9099. For example, a hash of -12345 gives -3345, then
                // 3345, then 3445.
                addressNumber = Math.abs(areaHash % 9000) + 100;
                // The street uses the same area hash, so every sign in one area and biome gets the
                // same address.
                address = addressNumber + " " + getBiomeStreet(world, pos, areaHash);
            } else {
                bankName = "Bank";
                // With no area, the position hash is mixed with a random 0 to 899, so placing a
                // sign again at the same spot can give a different number.
                addressNumber = Math.abs((pos.hashCode() * 31 + world.field_9229.method_43048(900)) % 9000) + 100;
                address = addressNumber + " " + getBiomeStreet(world, pos, pos.hashCode());
            }
            // The check runs at once so the flag is right before the first poll. Since open starts
            // false, placing a sign during opening hours also plays the chime.
            updateStatus(world);
            method_5431();
            if (world instanceof class_3218 sw) {
                // Queues the first 100-tick status tick that keeps the block's polling loop going.
                sw.method_39279(pos, method_11010().method_26204(), 100);
            }
        }

        public void updateStatus(class_1937 world) {
            if (world instanceof class_3218 sw) {
                // For example, a time of 26500 becomes 2500, which is open; 10000 is already
                // closed.
                long timeOfDay = sw.method_8532() % 24000;
                boolean wasOpen = open;
                open = timeOfDay >= 2000 && timeOfDay < 10000;
                // The chime plays only on the closed-to-open edge. Because open is loaded from
                // NBT, reloading a sign during opening hours does not replay it.
                if (!wasOpen && open) playOpeningJingle(sw);
                method_5431();
                // Requests a client update on every check, not only when the flag changes.
                sw.method_14178().method_14128(field_11867);
            }
        }

        private void playOpeningJingle(class_3218 world) {
            // First note of the opening chime; the remaining notes follow on scheduled ticks
            world.method_8396(null, field_11867, class_3417.field_14793.comp_349(), class_3419.field_15245, 0.8f, 0.8f);
            // The first note plays at pitch 0.8. Setting the step to 1 hands the remaining notes
            // to the block's scheduled tick.
            jingleStep = 1;
            world.method_39279(field_11867, method_11010().method_26204(), 4);
        }

        public void playJingleNote(class_3218 world, int noteIndex) {
            // Ascending pitch sequence
            float[] pitches = {1.0f, 1.2f, 1.4f, 1.6f};
            // The block only passes steps 1 to 3, which stay inside this array.
            if (noteIndex < pitches.length) {
                world.method_8396(null, field_11867, class_3417.field_14793.comp_349(), class_3419.field_15245, 0.8f, pitches[noteIndex]);
            }
        }

        private String getBiomeStreet(class_1937 world, class_2338 pos, int seed) {
            // Uses only the path of the biome's registry key, so the namespace is dropped. A biome
            // with no key falls back to the plains list.
            String biome = world.method_23753(pos).method_40230()
                    .map(k -> k.method_29177().method_12832()).orElse("plains");
            String[] streets;
            switch (biome) {
                case "plains"           -> streets = new String[]{"Main St","Elm St","Maple Dr","Cedar Ln","Park Ave","First St","Second St","Market St"};
                case "forest", "birch_forest", "dark_forest" -> streets = new String[]{"Oak Ave","Birch Ln","Forest Dr","Timber Rd","Willow Way","Fern St","Canopy Blvd"};
                case "desert"           -> streets = new String[]{"Sand Blvd","Dune Rd","Cactus Dr","Oasis Ln","Mirage Ave","Sunstone St","Dry Creek Rd"};
                case "taiga", "snowy_taiga" -> streets = new String[]{"Pine Rd","Spruce Ave","Frost Ln","Timber Trail","Snowcap Dr","Wolf Run","Evergreen St"};
                case "savanna"          -> streets = new String[]{"Acacia Dr","Savanna Rd","Sunset Blvd","Horizon Ln","Dusty Trail","Baobab Ave"};
                case "swamp", "mangrove_swamp" -> streets = new String[]{"Marsh Ln","Bog Rd","Lily Pad Dr","Cypress Ave","Murky Way","Moss St"};
                case "jungle", "bamboo_jungle" -> streets = new String[]{"Vine Way","Bamboo Rd","Canopy Dr","Parrot Ln","Jungle Ave","Fern Trail"};
                case "mountains", "windswept_hills" -> streets = new String[]{"Summit Rd","Ridge Ave","Cliff Dr","Peak Ln","Boulder St","Highland Way"};
                case "beach"            -> streets = new String[]{"Shore Dr","Coastal Rd","Tide Ln","Seashell Ave","Driftwood St","Sandbar Way"};
                case "river"            -> streets = new String[]{"River Rd","Creek Ln","Waterfront Dr","Bridge St","Current Ave"};
                case "ocean", "deep_ocean" -> streets = new String[]{"Harbor St","Dock Rd","Anchor Ln","Lighthouse Ave","Marina Dr"};
                case "mushroom_fields"  -> streets = new String[]{"Mycelium Ct","Spore Ln","Mushroom Ave","Fungal Dr"};
                case "badlands"         -> streets = new String[]{"Mesa Blvd","Canyon Rd","Terracotta Dr","Gulch Ln","Red Rock Ave"};
                case "cherry_grove"     -> streets = new String[]{"Blossom Ave","Petal Ln","Cherry Dr","Sakura St","Pink Meadow Rd"};
                case "meadow"           -> streets = new String[]{"Meadow Ln","Wildflower Dr","Daisy Ave","Clover St","Buttercup Rd"};
                default                 -> streets = new String[]{"Commerce St","Trade Rd","Market Ave","Bank Ln","Gold St","Merchant Way"};
            }
            // The absolute value is taken after the modulo, which keeps the index in range even
            // when seed * 73 overflows or is negative. For example, seed 5 in plains gives 365 % 8
            // = 5, which is "First St".
            return streets[Math.abs(seed * 73 % streets.length)];
        }

        public String getBankName() { return bankName; }
        public String getAddress() { return address; }
        public boolean isOpen() { return open; }

        @Override
        public void method_11007(class_2487 nbt) {
            super.method_11007(nbt);
            // These keys must match the ones readNbt uses.
            nbt.method_10582("BankName", bankName);
            nbt.method_10582("Address", address);
            nbt.method_10569("AddressNum", addressNumber);
            nbt.method_10556("Open", open);
        }

        @Override
        public void method_11014(class_2487 nbt) {
            super.method_11014(nbt);
            // Missing keys read back as an empty string, 0 or false.
            bankName = nbt.method_10558("BankName");
            address = nbt.method_10558("Address");
            addressNumber = nbt.method_10550("AddressNum");
            open = nbt.method_10577("Open");
        }

        @Override
        public class_2487 method_16887() {
            class_2487 nbt = new class_2487();
            // The initial chunk data is the full saved data, so clients receive the name, address
            // and open flag.
            this.method_11007(nbt);
            return nbt;
        }

        @Nullable
        @Override
        public class_2596<class_2602> method_38235() {
            // The update packet carries the same data as the initial chunk data above.
            return class_2622.method_38585(this);
        }
    }
}
