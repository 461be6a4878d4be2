package com.ogury.consent.manager;

import com.ogury.consent.manager.util.consent.ConsentException;

/** Stand-in for Ogury's ConsentListener: told the consent answer or the error. */
public interface ConsentListener {

    void onComplete(ConsentManager.Answer answer);

    void onError(ConsentException exception);
}
