# A plain stand-in for the game's server: a small update pack served by update.php.
