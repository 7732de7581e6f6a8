package com.evdarex.mmorpg;

/**
 * Made by TabNews' worker and not otherwise used.
 */
public class Connessioni {
}
