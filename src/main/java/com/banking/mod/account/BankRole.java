package com.banking.mod.account;

/**
 * Staff permission levels: OWNER may do every action here, BRANCH_MANAGER may link ATMs, create
 * branches and hire staff, ATM_TECHNICIAN may only link ATMs, and TELLER may only view accounts,
 * which every role may do.
 */
public enum BankRole {
    TELLER,
    ATM_TECHNICIAN,
    BRANCH_MANAGER,
    OWNER;

    public boolean canLinkAtm()      { return this == ATM_TECHNICIAN || this == BRANCH_MANAGER || this == OWNER; }
    public boolean canCreateBranch() { return this == BRANCH_MANAGER || this == OWNER; }
    public boolean canDeleteBranch() { return this == OWNER; }
    public boolean canHireStaff()    { return this == BRANCH_MANAGER  || this == OWNER; }
    public boolean canFireStaff()    { return this == OWNER; }
    public boolean canSetFees()      { return this == OWNER; }
    public boolean canViewAccounts() { return true; }

    public String displayName() {
        return switch (this) {
            case TELLER         -> "Bank Teller";
            case ATM_TECHNICIAN -> "ATM Technician";
            case BRANCH_MANAGER -> "Branch Manager";
            case OWNER          -> "Owner";
        };
    }
}
