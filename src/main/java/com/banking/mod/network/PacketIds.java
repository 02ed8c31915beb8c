package com.banking.mod.network;

import net.minecraft.class_2960;

/**
 * Centralized packet identifier constants for all networking channels.
 *
 * Channel naming convention: "{mod_id}:{action}" (lowercase, underscores for multi-word).
 */
public class PacketIds {

    /**
     * Namespace shared by every channel id here and in ShopPacketIds. The path strings, not the
     * constant names, are what client and server match on. Renaming a constant is harmless, but
     * changing a path or this namespace breaks talk with any build that still uses the old one.
     * Some paths are shortened forms of their constant names (for example
     * "dashboard_client_hist"), so search by path when tracing a channel. Every path must stay
     * unique across both classes because they share one namespace.
     */
    private static final String MOD = "mc-banking";

    // ---- Bank Teller: Open ----
    /** S2C: Open the teller screen on the client. */
    public static final class_2960 OPEN_TELLER_SCREEN = new class_2960(MOD, "open_teller");

    // ---- Bank Teller: Actions ----
    /** C2S: Teller action request. */
    public static final class_2960 TELLER_ACTION = new class_2960(MOD, "teller_action");
    /** S2C: Teller response. */
    public static final class_2960 TELLER_RESPONSE = new class_2960(MOD, "teller_response");

    // ---- Card Issuance ----
    /** C2S: Player requests a debit card. */
    public static final class_2960 REQUEST_CARD = new class_2960(MOD, "request_card");
    /** S2C: Card issuance confirmation. */
    public static final class_2960 CARD_ISSUED = new class_2960(MOD, "card_issued");

    // ---- Transaction History ----
    /** C2S: Request the player's transaction history from the server. */
    public static final class_2960 HISTORY_REQUEST = new class_2960(MOD, "history_request");
    /** S2C: Transaction history entries sent to the client. */
    public static final class_2960 HISTORY_RESPONSE = new class_2960(MOD, "history_response");

    // ---- ATM: Open ----
    /** S2C: Open the ATM screen. */
    public static final class_2960 OPEN_ATM_SCREEN = new class_2960(MOD, "open_atm");

    // ---- ATM: Actions ----
    /** C2S: ATM action request. */
    public static final class_2960 ATM_ACTION = new class_2960(MOD, "atm_action");
    /** S2C: ATM response. */
    public static final class_2960 ATM_RESPONSE = new class_2960(MOD, "atm_response");

    // ---- ATM: PIN Verification ----
    /** C2S: Client submits the entered PIN to the server for verification. */
    public static final class_2960 ATM_PIN_VERIFY = new class_2960(MOD, "atm_pin_verify");
    /** S2C: Result of PIN verification. */
    public static final class_2960 ATM_PIN_RESULT = new class_2960(MOD, "atm_pin_result");

    // ---- Account Overview ----
    /** Open the account overview. */
    public static final class_2960 OPEN_ACCOUNT_OVERVIEW = new class_2960(MOD, "open_account_overview");
    
    // ---- Dashboard ----
    /** Open the dashboard. */
    public static final class_2960 OPEN_DASHBOARD = new class_2960(MOD, "open_dashboard");
    /** Dashboard data sync. */
    public static final class_2960 DASHBOARD_SYNC = new class_2960(MOD, "dashboard_sync");

    /** C2S: Player saves or updates an area. */
    public static final class_2960 DASHBOARD_SAVE_AREA = new class_2960(MOD, "dashboard_save_area");
    /** C2S: Player deletes a saved area. */
    public static final class_2960 DASHBOARD_DELETE_AREA = new class_2960(MOD, "dashboard_delete_area");

    /** C2S: Dashboard requests the client list. */
    public static final class_2960 DASHBOARD_CLIENTS_REQUEST = new class_2960(MOD, "dashboard_clients_req");
    /** S2C: Server responds with the client list. */
    public static final class_2960 DASHBOARD_CLIENTS_RESPONSE = new class_2960(MOD, "dashboard_clients_resp");
    /** C2S: Send a broadcast message. */
    public static final class_2960 DASHBOARD_BROADCAST = new class_2960(MOD, "dashboard_broadcast");
    /** C2S: Set a new rate. */
    public static final class_2960 DASHBOARD_SET_RATE = new class_2960(MOD, "dashboard_set_rate");

    /** C2S: Freeze / Unfreeze a specified client. */
    public static final class_2960 DASHBOARD_FREEZE_CLIENT = new class_2960(MOD, "dashboard_freeze_client");
    /** C2S: Request the transaction history for a specified client. */
    public static final class_2960 DASHBOARD_CLIENT_HISTORY = new class_2960(MOD, "dashboard_client_hist");
    /** S2C: Server responds with the client's transaction history. */
    public static final class_2960 DASHBOARD_CLIENT_HISTORY_RESPONSE = new class_2960(MOD, "dashboard_client_hist_resp");
    
    /** C2S: Add funds to a client's balance. */
    public static final class_2960 DASHBOARD_ADD_FUNDS = new class_2960(MOD, "dashboard_add_funds");
    /** C2S: Issue a cheque to a client. */
    public static final class_2960 DASHBOARD_ISSUE_CHEQUE = new class_2960(MOD, "dashboard_issue_cheque");
    /** C2S: Transfer ownership to another client. */
    public static final class_2960 DASHBOARD_TRANSFER_OWNERSHIP = new class_2960(MOD, "dashboard_transfer_own");

    /** S2C: ATM locator results. */
    public static final class_2960 ATM_LOCATOR_RESPONSE = new class_2960(MOD, "atm_locator_resp");

    // ---- Ticket Machine Override ----
    public static final class_2960 TICKET_MACHINE_ACTION = new class_2960(MOD, "ticket_machine_action");

    // ---- Nearest Station ----
    public static final class_2960 REQUEST_NEAREST_STATION = new class_2960(MOD, "request_nearest_station");
    public static final class_2960 NEAREST_STATION_RESPONSE = new class_2960(MOD, "nearest_station_response");

    // ---- ATM Configurator ----
    /** S2C: Open the ATM configurator screen. */
    public static final class_2960 OPEN_CONFIGURATOR_SCREEN = new class_2960(MOD, "open_configurator_screen");
    /** C2S: Link an ATM from the configurator. */
    public static final class_2960 CONFIGURATOR_LINK_ATM = new class_2960(MOD, "configurator_link_atm");
    /** C2S: Player closes the ATM screen. */
    public static final class_2960 ATM_CLOSE = new class_2960(MOD, "atm_close");

    // ================= BANK MANAGEMENT =================

    /** S2C: Open bank management screen. */
    public static final class_2960 OPEN_BANK_MANAGEMENT = new class_2960(MOD, "open_bank_management");

    /** C2S: Hire staff member. */
    public static final class_2960 BANK_HIRE_STAFF = new class_2960(MOD, "bank_hire_staff");
    
    /** C2S: Fire staff member. */
    public static final class_2960 BANK_FIRE_STAFF = new class_2960(MOD, "bank_fire_staff");
    
    /** C2S: Clock in. */
    public static final class_2960 BANK_CLOCK_IN = new class_2960(MOD, "bank_clock_in");
    
    /** C2S: Clock out. */
    public static final class_2960 BANK_CLOCK_OUT = new class_2960(MOD, "bank_clock_out");

    /** Owner wrench action. */
    public static final class_2960 BANK_OWNER_WRENCH = new class_2960(MOD, "bank_owner_wrench");

    /** Dispense items into player inventory. */
    public static final class_2960 BANK_DISPENSE_ITEMS = new class_2960(MOD, "bank_dispense_items");

    /** Deposit funds into a bank. */
    public static final class_2960 BANK_DEPOSIT_FUNDS = new class_2960(MOD, "bank_deposit_funds");

    /** C2S: Request list of ATMs belonging to a bank. */
    public static final class_2960 BANK_ATM_LIST_REQUEST  = new class_2960(MOD, "bank_atm_list_request");
    /** S2C: Response with ATM list. */
    public static final class_2960 BANK_ATM_LIST_RESPONSE = new class_2960(MOD, "bank_atm_list_response");

    /** C2S: Request list of bank clients. */
    public static final class_2960 BANK_CLIENTS_REQUEST  = new class_2960(MOD, "bank_clients_request");
    /** S2C: Response with client list. */
    public static final class_2960 BANK_CLIENTS_RESPONSE = new class_2960(MOD, "bank_clients_response");

    /** C2S: Freeze or unfreeze a bank client. */
    public static final class_2960 BANK_FREEZE_CLIENT = new class_2960(MOD, "bank_freeze_client");

    /** C2S: Request a client's transaction history. */
    public static final class_2960 BANK_CLIENT_HISTORY_REQUEST  = new class_2960(MOD, "bank_client_hist_req");
    /** S2C: Response with a client's transaction history. */
    public static final class_2960 BANK_CLIENT_HISTORY_RESPONSE = new class_2960(MOD, "bank_client_hist_resp");

    /** Sync vault data. */
    public static final class_2960 VAULT_SYNC = new class_2960(MOD, "vault_sync");

    // ================= CHEQUE SYSTEM =================

    /** S2C: Open the cheque signing screen. */
    public static final class_2960 OPEN_CHEQUE_SCREEN = new class_2960(MOD, "open_cheque_screen");
    /** C2S: Player submits a signed cheque. */
    public static final class_2960 CHEQUE_SIGN = new class_2960(MOD, "cheque_sign");
    /** C2S: Player deposits a cheque. */
    public static final class_2960 CHEQUE_DEPOSIT = new class_2960(MOD, "cheque_deposit");
    /** C2S: Request list of cheques. */
    public static final class_2960 CHEQUE_LIST_REQUEST = new class_2960(MOD, "cheque_list_request");
    /** S2C: Response with cheque list. */
    public static final class_2960 CHEQUE_LIST_RESPONSE = new class_2960(MOD, "cheque_list_response");
    /** C2S: Drop a cheque into a cheque deposit slot. */
    public static final class_2960 CHEQUE_DEPOSIT_SLOT = new class_2960(MOD, "cheque_deposit_slot");
    /** S2C: Open the cheque book screen. */
    public static final class_2960 OPEN_CHEQUE_BOOK_SCREEN = new class_2960(MOD, "open_cheque_book");
    /** C2S: Tear a cheque from the book. */
    public static final class_2960 CHEQUE_BOOK_TEAR = new class_2960(MOD, "cheque_book_tear");
    /** C2S: Purchase an additional cheque book. */
    public static final class_2960 CHEQUE_BOOK_PURCHASE = new class_2960(MOD, "cheque_book_purchase");
    /** S2C: Open the fake cheque signing screen. */
    public static final class_2960 OPEN_FAKE_CHEQUE_SCREEN = new class_2960(MOD, "open_fake_cheque_screen");
    /** C2S: Player submits a signed fake cheque. */
    public static final class_2960 FAKE_CHEQUE_SIGN = new class_2960(MOD, "fake_cheque_sign");

    // ================= LOAN SYSTEM =================

    /** C2S: Loan action. */
    public static final class_2960 LOAN_ACTION = new class_2960(MOD, "loan_action");
    /** S2C: Loan response. */
    public static final class_2960 LOAN_RESPONSE = new class_2960(MOD, "loan_response");

    // ================= STOCK MARKET =================

    /** C2S: Stock action. */
    public static final class_2960 STOCK_ACTION = new class_2960(MOD, "stock_action");
    /** S2C: Stock response. */
    public static final class_2960 STOCK_RESPONSE = new class_2960(MOD, "stock_response");

    // ================= ATM ROBBERY =================

    /** C2S: Player initiates an ATM robbery attempt. */
    public static final class_2960 ATM_ROBBERY = new class_2960(MOD, "atm_robbery");

    // ================= BUSINESS OVERVIEW =================

    /** C2S: Business action. */
    public static final class_2960 BUSINESS_ACTION = new class_2960(MOD, "business_action");
    /** S2C: Business response. */
    public static final class_2960 BUSINESS_RESPONSE = new class_2960(MOD, "business_response");
    /** Open the business overview screen. */
    public static final class_2960 OPEN_BUSINESS_OVERVIEW = new class_2960(MOD, "open_business_overview");
}
