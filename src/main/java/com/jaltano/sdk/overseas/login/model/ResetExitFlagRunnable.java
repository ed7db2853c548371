/*
 * Clears the shared exitPrompted flag, so the next back press prompts again instead of reporting
 * the quit code.
 */
package com.jaltano.sdk.overseas.login.model;

final class ResetExitFlagRunnable implements Runnable{

    private ExitPromptRunnable outer;

    ResetExitFlagRunnable(ExitPromptRunnable oo){
        outer = oo;
    }

    @Override
    public final void run() {
        outer.helper.exitPrompted = false;
    }
}
