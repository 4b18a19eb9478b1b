/*
 * Stand-in for the EBS250 printer at the far end of the Bluetooth link (the printer is a device,
 * not rebuilt here): a plain stand-in that answers the app's frames so that connecting, sending,
 * downloading and unlocking can run without one.
 *
 * It reads the ':'-framed hex frames that the app writes into the socket (each ending in "\r\n"
 * and carrying an LRC computed as RLC.calculate_rlc does) and writes its answers into the
 * socket's input. It holds 65536 16-bit registers, all 0 at start:
 *   function 10 (address, count, byte count, data) stores the data, answers ":0110<address><count><LRC>\r\n";
 *   function 03 (address, count) answers ":0103<byte count><data><LRC>\r\n" from the registers.
 * It answers as station 01 whatever station a request names. A frame whose LRC does not match,
 * or that it cannot read, gets no answer.
 */
package com.example.printer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class EBS250Printer {
    private final int[] registers = new int[65536];

    /**
     * Serves one link on a daemon thread of its own: requests is the stream the app's writes
     * arrive in, answers the stream the app reads from. A printer keeps its registers from one
     * link to the next. The requests are polled (a pipe whose writer does not flush would
     * otherwise wake its reader only once a second).
     */
    public void serve(final InputStream requests, final OutputStream answers) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder line = new StringBuilder();
                try {
                    while (true) {
                        if (requests.available() == 0) {
                            Thread.sleep(2);
                            continue;
                        }
                        int data = requests.read();
                        if (data == '\n') {
                            String answer = answer(line.toString().trim());
                            line.setLength(0);
                            if (answer != null) {
                                answers.write(answer.getBytes(StandardCharsets.US_ASCII));
                                answers.flush();
                            }
                        } else if (data != -1) {
                            line.append((char) data);
                        }
                    }
                } catch (IOException | InterruptedException e) {
                    // The link is gone: the printer stops serving it.
                }
            }
        }, "EBS250 printer");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized int getRegister(int address) {
        return registers[address];
    }

    public synchronized void setRegister(int address, int value) {
        registers[address] = value & 0xFFFF;
    }

    /**
     * The answer to one frame (without its "\r\n"), or null for none.
     */
    private synchronized String answer(String frame) {
        if (!frame.startsWith(":")) {
            return null;
        }
        try {
            String body = frame.substring(1);
            // The check is the last two hex digits.
            String payload = body.length() >= 2 ? body.substring(0, body.length() - 2) : null;
            if (payload != null && !lrc(payload).equals(body.substring(body.length() - 2))) {
                payload = null;
            }
            if (payload == null || payload.length() < 12) {
                return null;
            }
            String function = payload.substring(2, 4);
            int address = Integer.parseInt(payload.substring(4, 8), 16);
            int count = Integer.parseInt(payload.substring(8, 12), 16);
            if (address + count > registers.length) {
                return null;
            }
            String reply;
            if (function.equals("10")) {
                String data = payload.length() >= 14 ? payload.substring(14) : "";
                if (data.length() != count * 4) {
                    return null;
                }
                for (int i = 0; i < count; i++) {
                    registers[address + i] = Integer.parseInt(data.substring(i * 4, i * 4 + 4), 16);
                }
                reply = "0110" + payload.substring(4, 12);
            } else if (function.equals("03")) {
                StringBuilder data = new StringBuilder();
                for (int i = 0; i < count; i++) {
                    data.append(String.format("%04X", registers[address + i]));
                }
                reply = "0103" + String.format("%02X", count * 2) + data;
            } else {
                return null;
            }
            return ":" + reply + lrc(reply) + "\r\n";
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The check as RLC.calculate_rlc computes it: 0x100 minus the low byte of the sum of the hex
     * pairs, as two upper-case hex digits (a trailing odd digit is left out of the sum).
     */
    private static String lrc(String hex) {
        int sum = 0;
        for (int i = 0; i + 2 <= hex.length(); i += 2) {
            sum += Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return String.format("%02X", (0x100 - (sum & 0xFF)) & 0xFF);
    }
}
