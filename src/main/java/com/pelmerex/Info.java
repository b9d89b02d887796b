/*
 * Status holder with three flags. setOK, setWarning and setError() each leave exactly one flag
 * true, and all three start false, so a fresh Info reports none.
 */
package com.pelmerex;

public class Info {

    private boolean isOK = false;
    private boolean isWarning = false;
    private boolean isError = false;
    private Error error = null;
    
    

    public Error getError() {
        return error;
    }

    public boolean isError() {
        return isError;
    }

    public boolean isOK() {
        return isOK;
    }

    public boolean isWarning() {
        return isWarning;
    }

    public void setError() {
        this.isOK = false;
        this.isError = true;
        this.isWarning = false;
    }

    /**
     * Stores the Error only and leaves the flags alone, so setError() must also be called to mark
     * the status as an error.
     */
    public void setError(Error _error) {
        this.error = _error;
    }

    public void setOK() {
        this.isOK = true;
        this.isError = false;
        this.isWarning = false;
    }

    public void setWarning() {
        this.isOK = false;
        this.isError = false;
        this.isWarning = true;
    }
    
}
