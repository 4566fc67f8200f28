package com.oblavan.townplayers;

/**
 * Furet3's game list tab, a web page like the "my games" one.
 */
public class Furet3ListWebActivity extends Furet3MyGamesWebActivity
{
}
