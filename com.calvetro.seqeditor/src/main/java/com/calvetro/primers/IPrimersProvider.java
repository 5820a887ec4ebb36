package com.calvetro.primers;

import java.util.List;

/**
 * Holds the primer searches run on an editor's sequences, for the primer views.
 */
public interface IPrimersProvider
{
	void addPrimerSearch(BasicPrimerFinder primerSearch);

	List<BasicPrimerFinder> getPrimerSearches();
}
