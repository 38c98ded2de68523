/*
 * An EditText holding comma-separated email recipients. getRecipients splits the text at commas
 * and parses each part as a bare address or as Name <address>, throwing on the first invalid part.
 * addRecipient appends a recipient and first adds a comma and space unless the text already ends
 * in a comma. onTextChanged turns a typed space into a comma and space when the text since the
 * last comma is already a valid recipient, so entries get separated as the user types.
 */
package com.galririx.ui;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.ByteFormatter;
import unnamed.InvalidRecipientException;
import unnamed.RecipientAddress;

public class RecipientEditText extends EditText {

    public RecipientEditText(Context context) {
        super(context);
    }

    public RecipientEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecipientEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Scans back from pos past whitespace and returns the first other char. It throws
     * IllegalArgumentException when pos is outside the text, and RuntimeException when only
     * whitespace lies at or before pos.
     */
    private char getLastNonWhitespaceChar(int pos) {
        if (pos < 0 || pos >= getText().length()) {
            throw new IllegalArgumentException("Invalid position: " + pos);
        }
        // skip whitespace
        while (pos >= 0 && Character.isWhitespace(getText().charAt(pos))) {
            pos--;
        }
        if (pos < 0) {
            throw new RuntimeException("No character found.");
        }

        return (getText().charAt(pos));
    }


    /**
     * A bare address gives a RecipientAddress with a null name. The address is checked in lower
     * case but stored with its case kept. Null or blank input throws unchecked exceptions rather
     * than InvalidRecipientException.
     */
    private RecipientAddress parseRecipient(String recipient)
            throws InvalidRecipientException {
        if (recipient == null) {
            throw new NullPointerException("Recipient string cannot be null.");
        }
        String name = null;
        String address = recipient.trim();
        if (address.length() == 0) {
            throw new IllegalArgumentException("Recipient string cannot be empty.");
        } else if (address.contains("<") || address.contains(">")
                || address.contains("\\s")) {
            // "Name <address>"
            String recipientPattern = "^([^<>]+)<([^<>]+)>$";
            // The whole string must be a name followed by one bracketed address. Ann <addr> splits
            // into name Ann and address addr before the email check. <addr> alone fails because
            // the name part needs at least one char.
            Pattern p = Pattern.compile(recipientPattern, Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(address);
            if (!m.matches()) {
                throw new InvalidRecipientException(this);
            }
            m.find(0);

            try {
                name = m.group(1).trim();
                address = m.group(2).trim();
            } catch (IllegalStateException e) {
                throw new InvalidRecipientException(this);
            }
        }
        
        String addressText = address.trim().toLowerCase();
        
        if (!ByteFormatter.isValidEmail(addressText)) {
            throw new InvalidRecipientException(this);
        }

        return (new RecipientAddress(name, address, 0L));
    }
    
    private void insertSeparator(int pos) {
        // Puts a comma at pos, then the padding space one char after it.
        String separator = String.valueOf(ADDRESS_SEPARATOR);
        getText().insert(pos, separator);
        getText().insert(pos + separator.length(), String.valueOf(ADDRESS_PADDING));
    }

    /**
     * Get the recipients.
     * @return List of recipients
     * @throws InvalidRecipientException if validation fails
     */
    public final List getRecipients() throws InvalidRecipientException {
        // A raw List of RecipientAddress. Empty text gives an empty list, and two adjacent commas
        // with nothing between them yield no token.
        List r = new ArrayList();
        StringTokenizer t =
            new StringTokenizer(getText()
                    .toString().trim(), String.valueOf(ADDRESS_SEPARATOR));
        while (t.hasMoreTokens()) {
            r.add(parseRecipient(t.nextToken().trim()));
        }
        return r;
    }

    /**
     * Add a Recipient and automatically insert a separator if needed.
     * @param recipient The recipient
     */
    public final void addRecipient(RecipientAddress recipient) {
        // Only a non-empty toString is required, and that string is what gets appended.
        if (recipient == null || recipient.toString().length() == 0) {
            throw new IllegalArgumentException("Invalid recipient.");
        }
        if (getText().length() > 0) {
            /*
             * Add a separator if the last non-whitespace char isn't a separator.
             */
            boolean insertSeparator = false;
            // Text of only whitespace makes the lookup throw. The catch leaves insertSeparator
            // false, so the recipient is appended without a comma.
            try {
                if (getLastNonWhitespaceChar(getText().length() - 1) != ADDRESS_SEPARATOR) {
                    insertSeparator = true;
                }
            } catch (RuntimeException e) {
            }
            if (insertSeparator) {
                insertSeparator(getText().length());
            }
        }
        getText().append(recipient.toString());
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore,
            int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Only an insertion of exactly one space is handled; deletions and any other insertion
        // just pass through.
        if (lengthBefore < lengthAfter && text.subSequence(start, start + lengthAfter - lengthBefore).toString()
                .equals(String.valueOf(ADDRESS_PADDING))) {

            int pos = start;
            /*
             * A space was typed: check whether a separator should be inserted
             * in its place.
             */
            Editable text2 = getText();

            // Look backwards for the last non-whitespace char.
            pos -= 1;
            // Steps back over whitespace in front of the typed space to find the end of the
            // current entry.
            while (pos >= 0 && Character.isWhitespace(text2.charAt(pos))) {
                pos--;
            }
            if (pos > 0) { // There is a valid non-whitespace char
                char cur = text2.charAt(pos);
                // If it's not a separator, check whether we should add.
                if (cur != ADDRESS_SEPARATOR) {                    
                    // Look backwards for last separator
                    int sepPos = pos;
                    while (sepPos >= 0 && text2.charAt(sepPos) != ADDRESS_SEPARATOR) {
                        sepPos--;
                    }
                    // Steps past the comma found, or from -1 to 0 when there is none, so the slice
                    // starts at the entry's first char.
                    sepPos++;
                    if (sepPos < 0) {
                        sepPos = 0;
                    }
                    
                    // Get string from separator, check validity
                    String last = text2.subSequence(sepPos, pos + 1).toString();
                    if (last.length() != 0) {
                        // We don't add if it fails validation
                        try {
                            // Parsing is used only as a check. An invalid entry returns early and
                            // leaves the typed space in place.
                            parseRecipient(last);
                        } catch (InvalidRecipientException e) {
                            return;
                        }

                        // Add the new separator
                        getText().delete(start, start + 1);
                        // The typed space was deleted, so a comma and space go in its place: Ann
                        // <addr> followed by a space becomes Ann <addr>, and a space. The space
                        // inserted here re-enters this method, which stops because the char before
                        // it is now a comma.
                        insertSeparator(start);
                    }
                    
                }
            }
        }
    }
    
    /**
     * Separator in the recipients.
     */
    private static final char ADDRESS_SEPARATOR = ',';

    /**
     * Padding inserted after a separator.
     */
    private static final char ADDRESS_PADDING = ' ';
}
