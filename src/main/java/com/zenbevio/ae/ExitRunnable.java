/*
 * A Runnable whose run method ends the whole process with exit status zero.
 */
package com.zenbevio.ae;

final class ExitRunnable implements Runnable
{
    // Terminates the process.
    @Override
    public void run() {
        System.exit(0);
    }
}
