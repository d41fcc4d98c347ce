/*
 * The start's session, hosted by Robolectric: one command a line on standard input (tap <visible
 * text or view id name>, back, rotate, allow, deny, screen, wait, quit); the screen's texts are
 * printed after each, and screen also saves a PNG under target/screens.
 */
package com.zenbenia.listentube.host;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSession {
    private int mOtherAppsShown;

    @Test
    public void session() throws IOException {
        Device device = new Device();
        device.settle(1500);
        print(device);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            String[] command = line.trim().split(" ", 2);
            switch (command[0]) {
                case "tap":
                    if (command.length < 2 || !device.tap(command[1].trim())) {
                        System.out.println("Nothing to tap: " + (command.length < 2 ? "" : command[1]));
                    }
                    break;
                case "back":
                    device.back();
                    break;
                case "rotate":
                    device.rotate();
                    break;
                case "allow":
                case "deny":
                    if (!device.answerPermission(command[0].equals("allow"))) {
                        System.out.println("No permission request is pending");
                    }
                    break;
                case "screen":
                    System.out.println("Saved " + device.screenshot(new File("target/screens")));
                    break;
                case "wait":
                    device.settle(3000);
                    break;
                default:
                    System.out.println("Commands: tap <text or id>, back, rotate, allow, deny, screen, wait, quit");
                    continue;
            }
            print(device);
        }
        device.close();
    }

    private void print(Device device) {
        System.out.println("=== " + device.top().getClass().getSimpleName() + " ===");
        for (String text : device.texts()) {
            System.out.println("  " + text);
        }
        while (mOtherAppsShown < device.otherApps().size()) {
            Intent intent = device.otherApps().get(mOtherAppsShown++);
            System.out.println("Opened in another app: " + (intent.getData() != null ? intent.getData() : intent.getComponent()));
        }
        System.out.flush();
    }
}
