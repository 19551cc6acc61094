build=6.623;
