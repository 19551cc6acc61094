alert('A user of this name exists already.');
