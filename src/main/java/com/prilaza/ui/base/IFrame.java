/*
 * Declares the user-feedback calls a screen implements: toasts, showing and hiding progress, alert
 * variants, and logging messages.
 */
package com.prilaza.ui.base;

public interface IFrame {
    void showToast(String toastStr);

    void showProgress(String progressStr);

    void logMessage(String logStr);

    void showAlert(String alertStr);

    void showAlertFinish(String alertStr);

    void showAlertOk(String alertStr);

    void hideProgress();
}
