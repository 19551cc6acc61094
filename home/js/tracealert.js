alert('The trace file name may hold only letters, digits and . _ ~ ! ^ - { } # $ % & ( ).');
