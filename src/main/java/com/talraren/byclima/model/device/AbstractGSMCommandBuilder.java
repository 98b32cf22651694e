/*
 * Builds SMS command text split across as many messages as needed, using the PIN read from the
 * device's GSM settings at construction. Subclasses append a command's pieces into a pending
 * buffer, and a separator call flushes it: if canAppendCommand rejects the added length, a new
 * message is started and the leading separator is stripped from the pending text.
 * getCommandStringArray flushes leftovers, appends any scheduled PIN change to the last message
 * and returns one string per message.
 */
package com.talraren.byclima.model.device;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractGSMCommandBuilder {

    /**
     * Never empty, because the constructor adds the first builder; the last entry is always the
     * message being filled.
     */
    private final List<StringBuilder> stringBuilders = new ArrayList<>(1);
    private final String pin;

    private StringBuffer pendingCommandBuffer = new StringBuffer();

    private String newPin;

    protected static final int SMS_MAX_CHARS = 160;

    public AbstractGSMCommandBuilder(AbstractGSMDevice gsmDevice) {
        stringBuilders.add(new StringBuilder());
        pin = gsmDevice.getGSMSettings().getPin();
    }

    private StringBuilder getCurrentStringBuilder() {
        return stringBuilders.get(stringBuilders.size() - 1);
    }

    /**
     * IMPORTANT This length does not account for the ongoing command
     */
    protected final int getCurrentCommandLength() {
        // Sums the subclass's fixed decorator length with the text already flushed into the
        // current message.
        return getCommandDecoratorsLength() + getCurrentStringBuilder().length();
    }

    protected abstract boolean canAppendCommand(int additionalLength);

    protected abstract void removeCommandSeparator(StringBuffer command);

    protected abstract int getCommandDecoratorsLength();

    protected final void append(String s) {
        pendingCommandBuffer.append(s);
    }

    protected final void append(int s) {
        pendingCommandBuffer.append(s);
    }

    protected abstract void appendParameterSeparator();

    protected abstract void appendCommandSeparator();

    /**
     * Flushing first lets the emptiness check see the previous command; a separator is added only
     * when the current message already holds text, so the first command in a message has none.
     */
    protected void appendCommandSeparatorIfNeeded() {
        flushCommandBuffer();
        if (getCurrentStringBuilder().length() > 0) {
            appendCommandSeparator();
        }
    }

    protected void scheduleAppendChangePinCommand(String newPin) {
        this.newPin = newPin;
    }

    protected abstract void appendChangePinCommand(String pin)
            throws UnsupportedParameterException;

    protected String getPin() {
        return pin;
    }

    public final String[] getCommandStringArray() {
        flushCommandBuffer();
        List<String> commands = new ArrayList<String>();
        for (int i = 0; i < stringBuilders.size(); i++) {
            StringBuilder stringBuilder = stringBuilders.get(i);
            // Runs only for the last message. If the PIN command does not fit, the flush opens one
            // more message, and the growing loop bound then returns it too; a rejected PIN is left
            // out but stays scheduled.
            if (i == stringBuilders.size() - 1 && newPin != null) {
                try {
                    appendChangePinCommand(newPin);
                    newPin = null;
                } catch (UnsupportedParameterException e) {
                    // nop
                }
                flushCommandBuffer();
            }
            commands.add(getCommandString(stringBuilder));
        }
        return commands.toArray(new String[commands.size()]);
    }

    protected String getCommandString(StringBuilder stringBuilder) {
        return stringBuilder.toString();
    }

    private void flushCommandBuffer() {
        int additionalLength = pendingCommandBuffer.length();
        if (additionalLength > 0) {
            if (!canAppendCommand(additionalLength)) {
                stringBuilders.add(new StringBuilder());
                removeCommandSeparator(pendingCommandBuffer);
            }
            getCurrentStringBuilder().append(pendingCommandBuffer);
            pendingCommandBuffer = new StringBuffer();
        }
    }
}
