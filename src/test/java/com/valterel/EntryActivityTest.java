/*
 * Checks where EntryActivity sends the user: to LoginRegisterActivity on a fresh install, and to
 * TrainerMainActivity when a trainer had logged in before a simulated restart.
 */
package com.valterel;

import static org.junit.Assert.assertEquals;

import com.valterel.activities.EntryActivity;
import com.valterel.homepage.trainer.TrainerMainActivity;
import com.valterel.signuppage.LoginRegisterActivity;

import org.junit.Test;

public class EntryActivityTest extends AppTestCase {

    @Test
    public void freshInstallGoesToLoginRegister() {
        start(EntryActivity.class);
        assertEquals(LoginRegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loggedInTrainerGoesToTrainerMainAfterRestart() throws Exception {
        String phone = newPhone();
        signUpTrainer(phone, "secret1");
        logIn(phone, "secret1");
        // Resets the singletons but not the stored files, so the login must come back from
        // storage.
        newProcess();
        start(EntryActivity.class);
        assertEquals(TrainerMainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
