package com.selbero.azimov.favorites;

/**
 * A table of a feature's own kept in the user data database: the same contract as
 * {@link Section} (name, create SQL, version, upgrade SQL), under the name the feature
 * modules use, so their tables can be handed to UserDataDatabase.setObserver(Section).
 */
public interface TableDefinition extends Section {
}
