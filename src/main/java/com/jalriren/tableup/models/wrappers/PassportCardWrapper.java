/*
 * Envelope for a reply that may carry a "passportCard" object read as PassportCard, an "error"
 * object read as Error, or both; whichever key is absent leaves its field null.
 */
package com.jalriren.tableup.models.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalriren.tableup.models.Error;
import com.jalriren.tableup.models.PassportCard;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PassportCardWrapper {
    private PassportCard passportCard;
    private Error error;

    public PassportCard getPassportCard() {
        return passportCard;
    }

    public void setPassportCard(PassportCard passportCard) {
        this.passportCard = passportCard;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }
}
