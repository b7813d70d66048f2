/*
 * Enumerates wallet bill states, with ALL listed before the specific states.
 */
package com.autonavi.map.wallet.model;

public enum WalletBillStatus {
    ALL,
    CHECKING,
    AVAILABLE_FOR_CASH_OUT,
    IN_PROGRESS_CASH_OUT,
    FAIL_TO_CASH_OUT,
    ALREADY_CASH_OUT,
    FROZEN;
}
